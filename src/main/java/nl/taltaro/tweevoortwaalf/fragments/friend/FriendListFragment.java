/*
 * Shows the user's friends and, while search is open, user search results in one recycler view,
 * each list backed by a local ORMLite query over the User table. Calls through the friend, user
 * and game services run first. Their UI-thread callbacks then re-run showFriends or
 * showSearchResults, which refresh the empty view, swap adapters and reload cursors. Tapping a
 * friend offers to start a game, tapping a search result adds that user as a friend, and a long
 * press on a friend offers removal. A created game finishes the host FriendListActivity with the
 * game id as its result.
 */
package nl.taltaro.tweevoortwaalf.fragments.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity;
import nl.taltaro.tweevoortwaalf.adapters.UserAdapter;
import nl.taltaro.tweevoortwaalf.data.services.FriendService;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.UserService;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.fragments.LoginFragment;
import nl.taltaro.tweevoortwaalf.views.SearchView;
import nl.taltaro.tweevoortwaalf.views.UserNotFoundView_;
import nl.taltaro.tweevoortwaalf.views.UserView;
import nl.obrorex.codex.adapters.recyclerview.MultipleViewsAdapter;
import nl.obrorex.codex.adapters.recyclerview.OrmliteAdapter;
import nl.obrorex.codex.adapters.recyclerview.SectionAdapter;
import nl.obrorex.codex.units.AndroidUnitConverter;
import nl.obrorex.codex.views.DividerItemDecoration;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(R.menu.friend_list)
@EFragment(R.layout.fragment_friend_list)
public class FriendListFragment extends LoginFragment implements SearchView.Listener, UserView.Listener, SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Friends are the users with is_friend set, search results those with is_search_result; both
	 * sort by nickname, ignoring case.
	 */
	private PreparedQuery<User> mFriendQuery;
	private PreparedQuery<User> mSearchResultQuery;
	private UserAdapter mFriendAdapter, mSearchResultAdapter;
	/**
	 * Each wraps a user adapter followed by a section holding a UserNotFoundView; whichever one is
	 * set on the recycler view decides which list is on screen.
	 */
	private SectionAdapter mFriendSectionAdapter, mSearchSectionAdapter;
	@ViewById(R.id.recyclerview) protected RecyclerView mRecyclerView;
	@ViewById(R.id.searchview) protected SearchView mSearchView;
	@ViewById(R.id.list_empty) protected View mListEmptyView;
	@ViewById(R.id.list_empty_textview) protected TextView mListEmptyTextView;
	@ViewById(R.id.swiperefreshlayout) protected SwipeRefreshLayout mSwipeRefreshLayout;
	@OrmLiteDao(helper = DatabaseHelper.class) protected Dao<User, Integer> mUserDao;
	@Bean protected UserService mUserService;
	@Bean protected FriendService mFriendService;
	@Bean protected GameService mGameService;

	/**
	 * Registered in onAfterViews and removed in onDestroyView, so the listener is held only while
	 * the view exists.
	 */
	private final ViewTreeObserver.OnScrollChangedListener mScrollChangeListener = new ViewTreeObserver.OnScrollChangedListener()
	{
		@Override
		public void onScrollChanged()
		{
			int scrollY = mRecyclerView.computeVerticalScrollOffset();
			// Pull-to-refresh is enabled only while the list is scrolled to its top.
			mSwipeRefreshLayout.setEnabled(scrollY == 0);
		}
	};

	@AfterViews
	public void onAfterViews()
	{
		mRecyclerView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangeListener);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSearchView.setListener(this);

		try
		{
			// The queries are prepared once and reused; later showFriends and showSearchResults
			// calls refresh the matching adapter through updateCursor.
			mFriendQuery = mUserDao.queryBuilder().orderByRaw("nickname COLLATE NOCASE ASC").where().eq("is_friend", true).prepare();
			mFriendAdapter = new UserAdapter(mUserDao, mFriendQuery, this);
			mFriendSectionAdapter = new SectionAdapter(0, 0);
			mFriendSectionAdapter.addSection(mFriendAdapter, OrmliteAdapter.ViewHolder.class);
			mFriendSectionAdapter.addSection(new MultipleViewsAdapter(UserNotFoundView_.build(getContext())), MultipleViewsAdapter.ViewHolder.class);

			mSearchResultQuery = mUserDao.queryBuilder().orderByRaw("nickname COLLATE NOCASE ASC").where().eq("is_search_result", true).prepare();
			mSearchResultAdapter = new UserAdapter(mUserDao, mSearchResultQuery, this);
			mSearchSectionAdapter = new SectionAdapter(0, 0);
			mSearchSectionAdapter.addSection(mSearchResultAdapter, OrmliteAdapter.ViewHolder.class);
			mSearchSectionAdapter.addSection(new MultipleViewsAdapter(UserNotFoundView_.build(getContext())), MultipleViewsAdapter.ViewHolder.class);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		// The stored friends are shown at once, then fetchFriends asks the friend service and
		// shows the friend list again when it succeeds.
		showFriends();
		fetchFriends();
	}

	@Override
	public void onDestroyView()
	{
		mRecyclerView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangeListener);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// When a game screen started with the CREATE_GAME request reports success, this activity
		// also finishes, returning created_game set to true.
		if(requestCode == ActivityResult.CREATE_GAME.ordinal() && resultCode == Activity.RESULT_OK)
		{
			Intent result_data = new Intent();
			result_data.putExtra("created_game", true);
			getActivity().setResult(Activity.RESULT_OK, result_data);
			getActivity().finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		// Only the search action is handled here; every other item goes to the superclass.
		switch(item.getItemId())
		{
			case R.id.action_search:
				mSearchView.toggle();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Listeners
	///////////////////////////////////////////////////////////////////////////////////////////////////

	// Search view listener

	@Override
	public void onSearchViewQuery(SearchView searchView, String query)
	{
		// The result array is ignored; on success showSearchResults reads the results from the
		// database.
		mUserService.search(getActivity(), query, new UiThreadCallback<Object[]>()
		{
			@Override
			public void onSuccessUiThread(Object[] object)
			{
				// Callbacks can arrive after detach, when getActivity is null, so the UI is only
				// touched while added.
				if(isAdded())
				{
					showSearchResults();
				}
			}

			@Override
			public void onFailureUiThread(Throwable caught)
			{
				if(isAdded())
				{
					ErrorDialogs.show(getActivity(), R.string.error_search_failed, caught);
				}
			}
		});
	}

	@Override
	public void onSearchViewShow(SearchView searchView)
	{
	}

	@Override
	public void onSearchViewHide(SearchView searchView)
	{
		showFriends();
	}

	// User view listener

	@Override
	public void onClickUserButton(final User user)
	{
		// is_friend is checked first, so a user flagged as both friend and search result gets the
		// create-game dialog; a user with neither flag gets nothing.
		if(user.is_friend)
		{
			showCreateGameDialog(user);
		}
		else if(user.is_search_result)
		{
			addFriend(user);
		}
	}

	@Override
	public void onLongClickUser(final User user)
	{
		// Only friends can be removed; long presses on other users are ignored.
		if(user.is_friend)
		{
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.dialog_text_remove_friend_confirmation)
					.setNegativeButton(R.string.button_no, null)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							removeFriend(user);
						}
					})
					.show();
		}
	}

	// Swipe refresh layout listener

	@Override
	public void onRefresh()
	{
		// Search is closed and friends are shown at once; the swipe spinner stops in
		// fetchFriends's callbacks.
		fetchFriends();
		mSearchView.hide();

		if(mRecyclerView.getAdapter() != mFriendSectionAdapter)
		{
			showFriends();
		}
	}

	public void fetchFriends()
	{
		mFriendService.getFriends(getActivity(), new UiThreadCallback<Object[]>()
		{
			@Override protected void onSuccessUiThread(Object[] friendIds)
			{
				// Both outcomes stop the refresh spinner, which a pull-to-refresh started.
				if(isAdded())
				{
					mSwipeRefreshLayout.setRefreshing(false);
					showFriends();
				}
			}

			@Override protected void onFailureUiThread(Throwable caught)
			{
				if(isAdded())
				{
					mSwipeRefreshLayout.setRefreshing(false);
					ErrorDialogs.show(getActivity(), R.string.error_list_friends, caught);
				}
			}
		});
	}

	public void showFriends()
	{
		try
		{
			// The friend query runs here only to test for emptiness; the adapter's own cursor is
			// refreshed at the end.
			boolean is_empty = mUserDao.query(mFriendQuery).isEmpty();

			updateEmptyView(is_empty, R.string.friend_list_empty);

			// The adapter is set only when there are friends or when it replaces the search
			// results. Otherwise, with none, the empty view is shown and the recycler view keeps
			// its current adapter, if any.
			if((!is_empty || mRecyclerView.getAdapter() == mSearchSectionAdapter) && mRecyclerView.getAdapter() != mFriendSectionAdapter)
			{
				mRecyclerView.setAdapter(mFriendSectionAdapter);
			}

			mFriendAdapter.updateCursor();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void showSearchResults()
	{
		try
		{
			boolean is_empty = mUserDao.query(mSearchResultQuery).isEmpty();

			updateEmptyView(is_empty, R.string.no_search_results);

			if (is_empty)
			{
				showToast(R.string.no_search_results);
			}

			// Unlike showFriends, the search adapter is set even when empty, so an empty search
			// still replaces the friend list, with the toast and empty view explaining why.
			if (mRecyclerView.getAdapter() != mSearchSectionAdapter)
			{
				mRecyclerView.setAdapter(mSearchSectionAdapter);
			}

			mSearchResultAdapter.updateCursor();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void updateEmptyView(boolean enabled, int string_resource_id)
	{
		// Wake a thread waiting on the recycler view, if any
		synchronized(mRecyclerView)
		{
			mRecyclerView.notify();
		}

		// The text changes only when the empty view is shown; while hidden it keeps its last text.
		if(enabled)
		{
			mListEmptyTextView.setText(string_resource_id);
		}

		mListEmptyView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	private void showToast(int string_resource_id)
	{
		showToast(getString(string_resource_id));
	}

	private void showToast(String text)
	{
		Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		// Placed at the top, centred, 120 dp down, converted to pixels for the screen's density.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, AndroidUnitConverter.getPixelsFromDips(getActivity(), 120));
		toast.show();
	}

	private void addFriend(final User user)
	{
		// The dialog is shown before the request and hidden in both callbacks, even after detach;
		// hideProgressDialog itself is skipped when detached.
		showProgressDialog(R.string.progress_dialog_adding_friend);

		mFriendService.addFriend(getActivity(), user, new UiThreadCallback<User>()
		{
			@Override
			public void onSuccessUiThread(User user)
			{
				hideProgressDialog();

				// The callback can arrive after the fragment is detached, as in fetchFriends.
				if(isAdded())
				{
					String message = getString(R.string.friend_added, user.nickname);
					showToast(message);
					// Stays on the search results and re-reads them from the database.
					showSearchResults();
				}
			}

			@Override
			public void onFailureUiThread(Throwable caught)
			{
				hideProgressDialog();
				if(isAdded())
				{
					showToast(R.string.error_add_friend);
				}
			}
		});
	}

	private void removeFriend(final User user)
	{
		showProgressDialog(R.string.progress_dialog_removing_friend);

		mFriendService.removeFriend(getActivity(), user, new UiThreadCallback<User>()
		{
			@Override
			public void onSuccessUiThread(User user)
			{
				hideProgressDialog();

				if(isAdded())
				{
					String message = getString(R.string.friend_removed, user.nickname);
					showToast(message);
					// Re-reads the friend list; if it is now empty, the empty view appears.
					showFriends();
				}
			}

			@Override
			public void onFailureUiThread(Throwable caught)
			{
				hideProgressDialog();
				if(isAdded())
				{
					showToast(R.string.error_remove_friend);
				}
			}
		});
	}

	private void showCreateGameDialog(final User user)
	{
		String message = getString(R.string.dialog_text_create_game, user.nickname);

		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setNegativeButton(R.string.button_no, null)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						createGame(user.id);
					}
				})
				.show();
	}

	private void createGame(Integer userId)
	{
		showProgressDialog(R.string.progress_dialog_creating_game);

		// The cast requires the host to be a FriendListActivity, whose gameId goes to createGame
		// along with the chosen user's id.
		FriendListActivity activity = (FriendListActivity)getActivity();
		mGameService.createGame(getActivity(), userId, activity.gameId, new UiThreadCallback<Integer>()
		{
			@Override
			public void onSuccessUiThread(Integer gameId)
			{
				hideProgressDialog();

				// On success the activity finishes and returns the new game id, flagged as waiting
				// for the opponent. A detached fragment has no activity left to finish.
				if(isAdded())
				{
					Intent result_data = new Intent();
					result_data.putExtra("game_id", gameId);
					result_data.putExtra("new_game_waiting_for_opponent_to_accept", true);
					getActivity().setResult(Activity.RESULT_OK, result_data);
					getActivity().finish();
				}
			}

			@Override
			public void onFailureUiThread(Throwable caught)
			{
				hideProgressDialog();
				if(isAdded())
				{
					onCreateGameFailed(caught);
				}
			}
		});
	}

	/**
	 * With REUSE propagation the error dialog opens directly when already on the UI thread;
	 * otherwise it is posted there.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void onCreateGameFailed(Throwable caught)
	{
		ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, caught);
	}

	@Override
	public String getTrackableIdentifier() {
		// This non-null identifier makes BaseFragment send a view event named vriendenbeheer on
		// each onStart.
		return "vriendenbeheer";
	}
}
