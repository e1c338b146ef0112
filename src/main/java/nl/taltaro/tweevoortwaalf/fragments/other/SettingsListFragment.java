/*
 * Builds the settings screen at runtime by adding rows to one container: action buttons, two push
 * toggles and an audio volume slider. `initialize()` runs after view binding; it rebuilds every
 * row and wires each one to a `Listener`, which carries out every action and stores every value,
 * so the fragment keeps no settings of its own. `setListener` then copies the current toggle
 * states and volume from the listener into those rows, so it must be called after `initialize()`.
 * Volume moves between the listener's float and a 0–100 seek bar. A one-stream sound pool plays a
 * bell when the slider is released; it is replaced on each rebuild and released in `onDestroy`.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.fragments.LoginFragment;
import nl.taltaro.tweevoortwaalf.views.SettingItemView;
import nl.taltaro.tweevoortwaalf.views.SettingItemView_;
import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.units.AndroidUnitConverter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_list)
public class SettingsListFragment extends LoginFragment {
	@ViewById(R.id.container) protected ViewGroup mContainer;

	/**
	 * Seek bar resolution: a listener volume of 1.0 maps to progress 100, and progress 100 maps
	 * back to 1.0.
	 */
	private static final int sSeekBarMax = 100;

	/**
	 * The host implements every action and holds every setting value; the fragment only forwards
	 * clicks, toggles and slider releases here and reads initial values back.
	 */
	public interface Listener {
		public void togglePush(Switch button, boolean active);
		public void togglePushTvQuestion(Switch button, boolean active);
		public void openTutorial();
		public void openColophon();
		public void openProfile();
		public void openFriends();
		public void openTermsAndConditions();
		public void openFAQ();
		public void logout();
		public float getAudioVolume();
		public void setAudioVolume(float audioVolume);
		public boolean isPushToggleChecked();
		public boolean isPushTvQuestionToggleChecked();
	}

	private Listener mListener;
	private SettingItemView mAudioVolume;
	private SettingItemView mPush;
	private SettingItemView mPushTvQuestion;
	private SoundPool mSoundEffectPool;

	public void setListener(Listener listener) {
		mListener = listener;

		// `mPush`, `mPushTvQuestion` and `mAudioVolume` are only assigned in `initialize()`, so
		// this needs the rows built first. Because change listeners are already attached by then,
		// `setChecked` calls back `togglePush`/`togglePushTvQuestion` when the state actually
		// changes.
		mPush.getSwitch().setChecked(mListener.isPushToggleChecked());
		mPushTvQuestion.getSwitch().setChecked(mListener.isPushTvQuestionToggleChecked());
		// The TV question toggle is usable only while general push is on, the same rule the push
		// listener applies when toggled.
		mPushTvQuestion.getSwitch().setEnabled(mListener.isPushToggleChecked());

		// The cast truncates and the result is clamped into the bar's range. For example, 0.735
		// gives 73.5 and then 73; 1.2 gives 120 and is clamped to 100; -0.5 becomes 0.
		int audio_volume_progress = (int) (listener.getAudioVolume() * (float) sSeekBarMax);
		audio_volume_progress = Math.max(audio_volume_progress, 0);
		audio_volume_progress = Math.min(audio_volume_progress, sSeekBarMax);
		mAudioVolume.getSeekBar().setProgress(audio_volume_progress);
	}

	/**
	 * Creates a titled row in the given mode, full width with a 1dp bottom gap, and appends it.
	 * The order of calls is therefore the order shown on screen.
	 */
	private SettingItemView addItemView(int titleResourceId, SettingItemView.Mode mode) {
		final String title = getString(titleResourceId);
		final SettingItemView view = SettingItemView_.build(getActivity(), title, mode);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, AndroidUnitConverter.getPixelsFromDips(getActivity(), 1.0f));
		view.setLayoutParams(params);
		mContainer.addView(view);
		return view;
	}

	@AfterViews
	protected void initialize() {
		// A pool from an earlier run, when the view is created again, is freed first.
		if (mSoundEffectPool != null) {
			mSoundEffectPool.release();
		}
		mSoundEffectPool = new SoundPool(getActivity(), 1, R.raw.bell);

		// Without clearing, a second run of `initialize()` would append a duplicate set of rows.
		mContainer.removeAllViews();

		final SettingItemView profile = addItemView(R.string.title_manage_profile, SettingItemView.Mode.BUTTON);
		final SettingItemView friends = addItemView(R.string.title_manage_friends, SettingItemView.Mode.BUTTON);
		mPush = addItemView(R.string.title_push_notifications, SettingItemView.Mode.TOGGLE_BUTTON);
		mPushTvQuestion = addItemView(R.string.title_push_notifications_tvquestion, SettingItemView.Mode.TOGGLE_BUTTON);
		mAudioVolume = addItemView(R.string.title_audio_volume, SettingItemView.Mode.SEEK_BAR);
		final SettingItemView tutorial = addItemView(R.string.title_tutorial, SettingItemView.Mode.BUTTON);
		final SettingItemView terms_and_conditions = addItemView(R.string.title_terms_and_conditions, SettingItemView.Mode.BUTTON);
		final SettingItemView faq = addItemView(R.string.title_faq, SettingItemView.Mode.BUTTON);
		final SettingItemView information = addItemView(R.string.title_colophon, SettingItemView.Mode.BUTTON);
		final SettingItemView logout = addItemView(R.string.title_logout, SettingItemView.Mode.BUTTON);

		profile.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.openProfile();
			}
		});

		friends.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.openFriends();
			}
		});

		tutorial.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.openTutorial();
			}
		});

		// The switches are captured in final locals so the anonymous listeners below can reach
		// them.
		final Switch push_toggle_button = mPush.getSwitch();
		final Switch push_tvquestion_toggle_button = mPushTvQuestion.getSwitch();

		push_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mListener.togglePush(push_toggle_button, isChecked);
				// Turning general push off only disables the TV question switch; its checked state
				// is left as it was.
				push_tvquestion_toggle_button.setEnabled(isChecked);
			}
		});

		push_tvquestion_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mListener.togglePushTvQuestion(push_tvquestion_toggle_button, isChecked);
			}
		});

		faq.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.openFAQ();
			}
		});

		// The max is set here so that the progress written later by `setListener` uses the same
		// 0–100 scale.
		mAudioVolume.getSeekBar().setMax(sSeekBarMax);
		mAudioVolume.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Intermediate drag positions are ignored, so the volume is stored and the bell plays
			// once per gesture.
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// For example, progress 40 gives 40 / 100 = 0.4.
				float volume = (float) seekBar.getProgress() / (float) sSeekBarMax;
				mListener.setAudioVolume(volume);

				// Plays the bell at the new volume as an audible preview of the chosen level.
				mSoundEffectPool.playBuilder(R.raw.bell)
					.setVolume(volume)
					.build();
			}
		});


		information.getButton().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				mListener.openColophon();
			}
		});

		terms_and_conditions.getButton().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mListener.openTermsAndConditions();
			}
		});

		logout.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.logout();
			}
		});
	}

	@Override
	public void onDestroy() {
		// The pool is released before the superclass teardown.
		mSoundEffectPool.release();
		super.onDestroy();
	}
}
