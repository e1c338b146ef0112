/*
 * A form for entering contact details for a TV question entry. After view binding, the fields are
 * prefilled from the service's stored user, the question title and current answer are shown, and
 * links in the conditions text are redirected to open the configured terms page in-app. Submit
 * validates the form, shows a progress dialog and sends the details through `TvQuestionService`.
 * The callback reaches `onSucceeded` or `onFailed`, which hide the progress and show a dialog;
 * closing the success dialog finishes the hosting activity.
 */
package nl.taltaro.tweevoortwaalf.fragments.tvquestion;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.fragments.LoginFragment;
import nl.taltaro.tweevoortwaalf.views.letters.TvQuestionWordView;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.support.WebViewFragment;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tvquestion_details)
public class TvQuestionDetailsFragment extends LoginFragment {
	/**
	 * Replaces the default link behaviour (opening the span's own URL) with
	 * `openTermsAndConditions`. Whatever href the string resource holds, a click opens the
	 * remotely configured terms URL.
	 */
	private class MyURLSpan extends URLSpan {
		public MyURLSpan(String url) { super(url); }
		public MyURLSpan(Parcel src) { super(src); }

		@Override public void onClick(View widget) {
			openTermsAndConditions();
		}
	}

	@Bean protected RemoteConfigurationService mRemoteConfigurationService;
	@Bean protected TvQuestionService mTvQuestionService;

	@ViewById(R.id.name_textview) protected TextView mNameTextView;
	@ViewById(R.id.email_edittext) protected EditText mEmailEditText;
	@ViewById(R.id.answer_wordview) protected TvQuestionWordView mTvQuestionWordView;
	@ViewById(R.id.conditions_checkbox) protected CheckBox mConditionsCheckbox;
	@ViewById(R.id.city_edittext) protected EditText mCityEditText;
	@ViewById(R.id.lastname_edittext) protected EditText mLastNameEditText;
	@ViewById(R.id.firstname_edittext) protected EditText mFirstNameEditText;
	@ViewById(R.id.conditions_textview) protected TextView mConditionsTextView;

	@AfterViews protected void onAfterViews() {
		// The user and question are dereferenced directly, so the service must have both loaded
		// before this view is built.
		final TvQuestionService.TvQuestionUser user = mTvQuestionService.getUser();
		final TvQuestion tv_question = mTvQuestionService.getTvQuestion();

		mFirstNameEditText.setText(user.firstName);
		mLastNameEditText.setText(user.lastName);
		mEmailEditText.setText(user.email);
		mCityEditText.setText(user.city);
		mConditionsCheckbox.setChecked(user.conditionsAccepted);
		mNameTextView.setText(tv_question.title);
		mTvQuestionWordView.update(mTvQuestionService.getCurrentAnswer());

		setupConditionsText();
	}

	private void setupConditionsText() {
		// `Html.fromHtml` turns each anchor in the resource into a `URLSpan`. Each one is swapped
		// for a `MyURLSpan` over the same range with the same flags, so link placement and styling
		// stay the same.
		final SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(getString(R.string.accept_conditions)));
		final URLSpan urls[] = text.getSpans(0, text.length(), URLSpan.class);

		for (URLSpan url : urls) {
			final MyURLSpan span = new MyURLSpan(url.getURL());
			final int start = text.getSpanStart(url);
			final int end = text.getSpanEnd(url);
			final int flags = text.getSpanFlags(url);

			text.removeSpan(url);
			text.setSpan(span, start, end, flags);
		}

		mConditionsTextView.setText(text);
		// Without `LinkMovementMethod` the text view does not pass taps to the spans, and the
		// links would do nothing.
		mConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * All four fields are checked, rather than stopping at the first, so every empty field gets
	 * its own error. The conditions dialog appears only when all fields are filled; an empty city
	 * with the box unchecked shows only the city error and returns false. Only length is tested,
	 * so whitespace counts as filled.
	 */
	private boolean validate() {
		boolean valid = true;

		if (mFirstNameEditText.getText().length() == 0) { setError(mFirstNameEditText, R.string.error_name_missing); valid = false; }
		if (mLastNameEditText.getText().length() == 0) { setError(mLastNameEditText, R.string.error_name_missing); valid = false; }
		if (mEmailEditText.getText().length() == 0) { setError(mEmailEditText, R.string.error_email_missing); valid = false; }
		if (mCityEditText.getText().length() == 0) { setError(mCityEditText, R.string.error_city_missing); valid = false; }

		if (!mConditionsCheckbox.isChecked()) {
			if (valid) {
				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.error_title_tvquestion_conditions_not_accepted)
					.setMessage(R.string.error_conditions_not_accepted)
					.setPositiveButton(R.string.button_ok, null)
					.show();
			}

			valid = false;
		}

		return valid;
	}

	private void setError(EditText target, @StringRes int messageId) {
		// The error text is wrapped in a white font tag before it is set on the field.
		target.setError(Html.fromHtml(String.format("<font color=\"#ffffff\">%s</font>", getString(messageId))));
	}

	@Click(R.id.btnSubmit)
	protected void onSubmit() {
		if (validate()) {
			final String first_name = mFirstNameEditText.getText().toString();
			final String last_name = mLastNameEditText.getText().toString();
			final String email = mEmailEditText.getText().toString();
			final String city = mCityEditText.getText().toString();

			// Progress is shown before the send starts; both result paths hide it again.
			showProgressDialog(R.string.progress_dialog_sending);

			// The service callback may arrive off the main thread; `onSucceeded` and `onFailed`
			// carry `@UiThread` so the dialog work runs on the main looper.
			mTvQuestionService.sendDetails(getActivity(), first_name, last_name, email, city, new Callback<Void>() {
				@Override public void onSuccess(Void object) { onSucceeded(); }
				@Override public void onFailure(Throwable t) { onFailed(t); }
			});
		}
	}

	/**
	 * ENQUEUE always posts to the main thread, even when already on it. REUSE in onFailed runs
	 * inline when already on the main thread. Both show nothing once the fragment has detached.
	 */
	@UiThread(propagation = UiThread.Propagation.ENQUEUE)
	protected void onSucceeded() {
		hideProgressDialog();
		if (!isAdded()) { return; }

		// OK and cancel both end by finishing the hosting activity, so the form closes after a
		// successful send.
		final android.app.AlertDialog.Builder dialog = Dialogs.create(getActivity(),
				R.string.title_tvquestion_sent,
				R.string.message_tvquestion_sent)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();

					// The dismiss listener below is attached only on API 17+, where
					// `AlertDialog.Builder` gained `setOnDismissListener`. On older versions, the
					// OK button has to finish the activity itself.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
						finish();
					}
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}

		dialog.show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void onFailed(Throwable t) {
		hideProgressDialog();
		if (!isAdded()) { return; }
		ErrorDialogs.show(getActivity(), t);
	}

	/**
	 * Closes the hosting activity; it relies on the fragment still being attached.
	 */
	private void finish() {
		getActivity().finish();
	}

	/**
	 * Logs a ComScore view event, then opens the remotely configured terms URL in a
	 * `WebViewFragment` with a transparent background. It is hosted by a single-fragment activity
	 * titled with the terms string.
	 */
	public void openTermsAndConditions() {
		final String url = mRemoteConfigurationService.getConfiguration().url_conditions;

		mComScoreService.event(ComScoreEventType.VIEW)
			.setName("instellingen.algvoorwaarden")
			.send();

		final Bundle arguments = new Bundle();
		arguments.putString(WebViewFragment.Arguments.sUrl, url);
		arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);

		SingleFragmentActionBarActivity_
				.intent(this)
				.fragmentClass(WebViewFragment.class.getName())
				.fragmentArguments(arguments)
				.title(getString(R.string.title_terms_and_conditions))
				.start();
	}

	/**
	 * Returns the fixed identifier this screen is tracked under.
	 */
	@Override public String getTrackableIdentifier() {
		return "kijkerswedstrijd.versturen";
	}
}
