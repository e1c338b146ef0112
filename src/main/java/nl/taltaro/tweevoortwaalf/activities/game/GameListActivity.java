/*
 * Shows the signed-in user's games in one recycler list split into sections: a fixed row of top
 * buttons, then invitations, games in play and finished games, each read through its own ORMLite
 * query adapter. The list is refreshed through GameService.updateGameList on resume, on
 * swipe-to-refresh and on game or invite push notifications. The service's local broadcasts then
 * reach onGameUpdated, which stops the refresh spinner and re-reads the three cursors. Row actions
 * from GameView (view, leave, accept, decline) go through the service behind a progress dialog.
 * notifyDataChanged relies on the adapters that onAfterViews creates.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.j256.ormlite.dao.Dao;
import com.zalnevex.ratemyapp.RateMyApp;
import com.zalnevex.ratemyapp.RateMyAppBuilder;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LaunchActivity_;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.activities.tvquestion.TvQuestionActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.RankingsActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.SettingsActivity_;
import nl.taltaro.tweevoortwaalf.adapters.GameAdapter;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.fragments.game.GameCreateFragment_;
import nl.taltaro.tweevoortwaalf.fragments.other.ChangeProfileFragment_;
import nl.taltaro.tweevoortwaalf.views.ActionBarView;
import nl.taltaro.tweevoortwaalf.views.ActionBarView_;
import nl.taltaro.tweevoortwaalf.views.GameView;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.adapters.recyclerview.MultipleViewsAdapter;
import nl.obrorex.codex.adapters.recyclerview.OrmliteAdapter;
import nl.obrorex.codex.adapters.recyclerview.SectionAdapter;
import nl.obrorex.codex.reflection.ClassUtils;
import nl.obrorex.codex.utils.EnumSet;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;
import nl.obrorex.services.PushNotificationIntent;
import nl.obrorex.services.PushNotificationManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_game_list)
@OptionsMenu(R.menu.game_list)
public class GameListActivity extends LoginActivity implements GameView.Listener {

	@OrmLiteDao(helper = DatabaseHelper.class, model = Game.class)
	protected Dao<Game, Integer> mGameDao;
	
	@Bean
	protected GameService mGameService;
	@Pref
	protected Preferences_ mPreferences;
	@Bean
	protected TvQuestionService mTvQuestionService;

	@ViewById(R.id.top_buttons_view)
	protected View mTopButtonsView;
	@ViewById(R.id.new_game_button)
	protected Button mNewGameButton;	
	@ViewById(R.id.new_tvquestion_game_button)
	protected Button mNewTvGameButton;	
	@ViewById(R.id.recyclerview)
	protected RecyclerView mRecyclerView;
	@ViewById(R.id.swiperefreshlayout)
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	
	private SectionAdapter mAdapter;
	private GameAdapter mInvitationsAdapter;
	private GameAdapter mActiveAdapter;
	private GameAdapter mFinishedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// PushNotificationManager
		if (PushNotificationManager.shared().isInitialized() && getLoginService().isLoggedIn()) {
			String deviceAlias = String.valueOf(getLoginService().getUser().id);
			PushNotificationManager pushNotificationManager = PushNotificationManager.shared();
			pushNotificationManager.setDeviceAlias(deviceAlias);
			pushNotificationManager.updateRegistration();
		}

		// The custom action bar view opens the profile screen with request code CHANGE_PROFILE,
		// which onActivityResult uses to refresh this view afterwards.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarView actionBarView = ActionBarView_.build(this);

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setCustomView(actionBarView);
			actionBar.setDisplayShowCustomEnabled(true);

			actionBarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingleFragmentActionBarActivity_.intent(GameListActivity.this)
							.fragmentClass(ChangeProfileFragment_.class.getName())
							.title(GameListActivity.this.getString(R.string.title_update_profile))
							.startForResult(ActivityResult.CHANGE_PROFILE.ordinal());
				}
			});
		}
		
    	// Each creation of this activity is reported to the rating helper as an app launch, with
    	// the days-before-alert setting at 2.
    	RateMyAppBuilder builder = new RateMyAppBuilder();
    	builder.setDaysBeforeAlert(2);
    	RateMyApp rateApp = builder.build(this);
    	rateApp.appLaunched(this);
	}
	
	/**
	 * Create the data adapters for the recyclerview.
	 * This method should only be called from @AfterViews
	 */
	private void createAdapters() throws SQLException {
		// All views added to this adapter will stay at the top
		MultipleViewsAdapter topButtonsAdapter = new MultipleViewsAdapter(new View[] {
				mTopButtonsView,
		});
		
		// All three game adapters read the same DAO, each through its own GameService query, and
		// get this activity as the GameView listener for row actions.
		mInvitationsAdapter = new GameAdapter(mGameDao, mGameService.getQueryForInvitations(), this);
		mActiveAdapter = new GameAdapter(mGameDao, mGameService.getQueryForActiveGames(), this);
		mFinishedAdapter = new GameAdapter(mGameDao, mGameService.getQueryForFinishedGames(), this);

		// Sections show in the order they are added; the top buttons section is added without a
		// title.
		mAdapter = new SectionAdapter(R.layout.section_header_gamelist, R.id.textview);
		mAdapter.addSection(topButtonsAdapter, MultipleViewsAdapter.ViewHolder.class);
		
		SectionAdapter.Section.Options opts = new SectionAdapter.Section.Options();
		// One options object is shared by the three game sections.
		opts.autoHideHeader = true;
		mAdapter.addSection(mInvitationsAdapter, getString(R.string.section_invitations), OrmliteAdapter.ViewHolder.class, opts);
		mAdapter.addSection(mActiveAdapter, getString(R.string.section_playing), OrmliteAdapter.ViewHolder.class, opts);
		mAdapter.addSection(mFinishedAdapter, getString(R.string.section_played), OrmliteAdapter.ViewHolder.class, opts);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes are the ActivityResult ordinals passed to startForResult, so this matches
		// results from the profile and settings screens.
		if (EnumSet.enumSet(ActivityResult.CHANGE_PROFILE, ActivityResult.SETTINGS).contains(requestCode)) {
			// Profile or settings may have changed: refresh the action bar
			ActionBarView actionBarView = ClassUtils.castOrNull(ActionBarView.class, getSupportActionBar().getCustomView());
			if (actionBarView != null) {
				actionBarView.update();
			}
		}
		// This check runs for any request code: a game opens only if the result marks it solo and
		// ready and carries a positive id. A missing game_id falls back to 0 and opens nothing.
		if (data != null && data.getBooleanExtra("is_solo", false) && data.getBooleanExtra("new_game_ready_to_play", false) && data.getIntExtra("game_id", 0) > 0) {
			viewGame(data.getIntExtra("game_id", 0));
		}
	}
	
	@AfterViews
	protected void onAfterViews() {
		// If a query cannot be built, the error is printed and the list gets no adapter, but the
		// refresh listener below is still attached.
		try {
			createAdapters();
			
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setAdapter(mAdapter);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		
		// A swipe only starts the service update; the spinner is stopped in onGameUpdated when the
		// service broadcasts that the update ended.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mGameService.updateGameList(GameListActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the activity comes to the front, including on return from a game or from
		// creating one.
		updateGameList();
	}
	
	
	/**
	 * Handles options menu item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to handled; only items not matched here go to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_highscores:
				// Rankings
				RankingsActivity_.intent(this)
						.startForResult(ActivityResult.RANKINGS.ordinal());
				break;
			case R.id.action_settings:
				// Settings
				SettingsActivity_
						.intent(this)
						.startForResult(ActivityResult.SETTINGS.ordinal());
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	protected void verifyLoggedIn() {
		// After the base check, a user who is still not logged in is sent to the launch screen.
		super.verifyLoggedIn();
		if (!getLoginService().isLoggedIn()) {
			LaunchActivity_.intent(GameListActivity.this).start();			
		}
	}

	@Override
	protected void onPostLogout() {
		super.onPostLogout();
		LaunchActivity_.intent(GameListActivity.this).start();
	}
	
	@Override
	protected void onReceivedPushNotification(PushNotificationIntent pushNotificationIntent) {
		super.onReceivedPushNotification(pushNotificationIntent);
		
		// A "game" push refreshes the list and may open that game; an "invite" push only
		// refreshes; other types are ignored here.
		String typeString = pushNotificationIntent.getPushNotificationStringExtra("type");
		if ("game".equals(typeString)) {
			updateGameList();
			
			// If a game id is specified, jump into this game
			String gameIdString = pushNotificationIntent.getPushNotificationStringExtra("id");
			// A missing or non-numeric id throws from Integer.valueOf and is caught below, as is a
			// query error. An id of -1 means no game to open, and a null from queryForId means the
			// game is not stored locally, so nothing opens.
			try {
				Integer gameId = Integer.valueOf(gameIdString);
				if (gameId != -1) {
					final Game game = mGameDao.queryForId(gameId);
					if (game != null) {
						GameStartActivity_.intent(GameListActivity.this).gameId(game.id).startForResult(ActivityResult.VIEW_GAME.ordinal());
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if ("invite".equals(typeString)) {
			updateGameList();
		}
	}

	@Click(R.id.new_game_button)
	protected void onClickNewGame() {
		SingleFragmentActionBarActivity_
				.intent(GameListActivity.this)
				.fragmentClass(GameCreateFragment_.class.getName())
				.startForResult(ActivityResult.CREATE_GAME.ordinal());
	}
	
	@Click(R.id.new_tvquestion_game_button)
	protected void onClickNewTvQuestionGame() {
		TvQuestionActivity_
				.intent(GameListActivity.this)
				.start();
	}

	@Override
	public String getTrackableIdentifier() {
		// This screen always reports the same tracking identifier.
		return "spellijst";
	}

	private void updateGameList() {
		mGameService.updateGameList(this);
	}
	
	/**
	 * The two TV question receivers show and hide the new TV question game button on local
	 * broadcasts from TvQuestionService. REUSE runs the change at once when the broadcast already
	 * arrives on the UI thread.
	 */
	@Receiver(actions = "nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.START_SHOWING", local = true)
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void showTvQuestion() {
		mNewTvGameButton.setVisibility(View.VISIBLE);
	}

	@Receiver(actions = "nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.STOP_SHOWING", local = true)
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void hideTvQuestion() {
		mNewTvGameButton.setVisibility(View.GONE);
	}

	@Receiver(actions = {
		"nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATED_GAME",
		"nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATE_GAME_LIST.END",
		"nl.taltaro.tweevoortwaalf.data.services.GameService.ACCEPTED_INVITATION",
		"nl.taltaro.tweevoortwaalf.data.services.GameService.DECLINED_INVITATION"
	}, local = true)
	protected void onGameUpdated() {
		mSwipeRefreshLayout.setRefreshing(false);
		notifyDataChanged();
	}
	
	/**
	 * Re-runs each section's query by refreshing its cursor, so changes already written to the
	 * database show in all three sections.
	 */
	public void notifyDataChanged() {
		mInvitationsAdapter.updateCursor();
		mActiveAdapter.updateCursor();
		mFinishedAdapter.updateCursor();
	}

	/**
	 * The progress dialog is hidden on both outcomes, but only success re-reads the list.
	 */
	private void leaveGameNow(final Game game) {
		showProgressDialog(R.string.progress_dialog_default);
		mGameService.leave(GameListActivity.this, game, new UiThreadCallback<Void>() {
			@Override
			public void onSuccessUiThread(Void object) {
				hideProgressDialog();
				notifyDataChanged();
			}

			@Override
			public void onFailureUiThread(Throwable caught) {
				hideProgressDialog();
			}
		});
	}

	@Override
	public void viewGame(Game game) {
		// Delegates to the id-based overload, which is shared with the solo-game path in
		// onActivityResult.
		viewGame(game.id);
	}
	
	private void viewGame(int gameId) {
		GameStartActivity_.intent(GameListActivity.this)
				.gameId(gameId)
				.startForResult(ActivityResult.VIEW_GAME.ordinal());
	}

	@Override
	public void leaveGame(final Game game) {
		// Ask user to really leave the game
		new AlertDialog.Builder(GameListActivity.this)
				.setMessage(R.string.dialog_text_leave_game)
				.setNegativeButton(R.string.button_no, null)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						leaveGameNow(game);
					}
				})
				.show();
	}

	@Override
	public void acceptGameInvitation(Game game) {
		// Same pattern as leaveGameNow: the dialog is hidden on either outcome and the sections
		// are re-read only on success.
		showProgressDialog(R.string.progress_dialog_default);
		mGameService.acceptInvitation(this, game, new UiThreadCallback<Void>() {
			@Override
			public void onSuccessUiThread(Void object) {
				hideProgressDialog();
				notifyDataChanged();
			}

			@Override
			public void onFailureUiThread(Throwable caught) {
				hideProgressDialog();
			}
		});
	}

	@Override
	public void declineGameInvitation(Game game) {
		// Mirrors acceptGameInvitation except for the service call.
		showProgressDialog(R.string.progress_dialog_default);
		mGameService.declineInvitation(this, game, new UiThreadCallback<Void>() {
			@Override
			public void onSuccessUiThread(Void object) {
				hideProgressDialog();
				notifyDataChanged();
			}

			@Override
			public void onFailureUiThread(Throwable caught) {
				hideProgressDialog();
			}
		});
	}
}
