/*
 * Offers three ways to start a game: with a friend, against a random opponent, or solo. The friend
 * route opens a friend list activity and relays its OK result. The random and solo routes ask the
 * game service to create the game behind a progress dialog. They then look up the created game to
 * fill a result intent with its id and state flags, and finish the host activity. Failures of
 * either service call end in an error dialog.
 */
package nl.taltaro.tweevoortwaalf.fragments.game;

import android.app.Activity;
import android.content.Intent;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity_;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.fragments.LoginFragment;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/** Fragment for creating a game and retrieving a remote game-id for it.  */
@EFragment(R.layout.fragment_game_create)
public class GameCreateFragment extends LoginFragment
{
	// Explicit arguments definition.
	public class Arguments
	{
		/**
		 * Key of an optional int argument. When the key is absent, or holds -1, the friend and
		 * random routes pass null instead of an id.
		 */
		public static final String sGameId = "GAME_ID";
	}


	@Bean
	protected GameService mGameService;





	@Override
	public void onActivityResult(int request_code, int result_code, Intent data)
	{
		// Any OK result, whatever its request code, is passed with its data to the host activity,
		// which then closes. Any other result leaves this screen open.
		super.onActivityResult(request_code, result_code, data);

		if (result_code == Activity.RESULT_OK)
		{
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}





	@Click(R.id.button_create_game_with_friend)
	protected void onClickCreateGameWithFriend()
	{
		int game_id = -1;
		if (getArguments() != null)
		{
			// -1 acts as "no id", so a missing Bundle, a missing key and a stored -1 all end up as
			// null below.
			game_id = getArguments().getInt(Arguments.sGameId, -1);
		}

		Integer gameId = (game_id != -1 ? game_id : null);

		Intent intent = FriendListActivity_.intent(getActivity())
			.mode(FriendListActivity.Mode.PLAY_WITH_FRIENDS)
			.gameId(gameId)
			.get();
		// The request code is the ordinal of CREATE_GAME. onActivityResult reacts to the result
		// code alone.
		startActivityForResult(intent, ActivityResult.CREATE_GAME.ordinal());
	}


	@Click(R.id.button_create_game_with_random)
	protected void onClickCreateGameWithRandom()
	{
		// The dialog is hidden in either callback, but only while the fragment is still added.
		showProgressDialog(R.string.progress_dialog_creating_game);

		int game_id = -1;
		if (getArguments() != null)
		{
			game_id = getArguments().getInt(Arguments.sGameId, -1);
		}

		Integer gameId = (game_id != -1 ? game_id : null);
		mGameService.createGame(getActivity(), null, gameId, new Callback<Integer>()
		{
			@Override
			public void onSuccess(Integer gameId)
			{
				// The callback may arrive after the fragment was detached. Then nothing runs,
				// including the finish and the dialog hide.
				if (isAdded())
				{
					hideProgressDialog();

					Intent result_data = new Intent();
					try
					{
						// If the game cannot be found, or the lookup throws, the activity still
						// finishes with RESULT_OK, but the intent carries no extras.
						Game game = mGameService.getGame(gameId);
						if (game != null)
						{
							result_data.putExtra("game_id", game.id);

							Game.State state = GameHelper.getState(game);
							// Only PRE_GAME sets the waiting flag. Any other state sets the ready
							// flag, including a null state, because equals is called on the
							// constant.
							if (Game.State.PRE_GAME.equals(state))
							{
								result_data.putExtra("new_game_waiting_for_opponent_to_accept", true);
							}
							else
							{
								result_data.putExtra("new_game_ready_to_play", true);
							}
						}
					}
					catch (Exception e) { e.printStackTrace(); }

					getActivity().setResult(Activity.RESULT_OK, result_data);
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(Throwable caught)
			{
				if (isAdded())
				{
					hideProgressDialog();
					onCreateGameFailed(caught);
				}
			}
		});
	}


	@Click(R.id.button_create_game_solo)
	protected void onClickCreateGameSolo()
	{
		showProgressDialog(R.string.progress_dialog_creating_game);

		mGameService.createSoloGame(getActivity(), new Callback<Integer>()
		{
			@Override
			public void onSuccess(Integer gameId)
			{
				if (isAdded())
				{
					hideProgressDialog();

					Intent result_data = new Intent();
					try
					{
						Game game = mGameService.getGame(gameId);
						if (game != null)
						{
							result_data.putExtra("game_id", game.id);
							// The solo result is always flagged ready to play, since there is no
							// opponent to wait for.
							result_data.putExtra("is_solo", true);
							result_data.putExtra("new_game_ready_to_play", true);
						}
					}
					catch (Exception e) { e.printStackTrace(); }

					getActivity().setResult(Activity.RESULT_OK, result_data);
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(Throwable caught)
			{
				if (isAdded())
				{
					hideProgressDialog();
					onCreateGameFailed(caught);
				}
			}
		});
	}


	/**
	 * REUSE runs the method directly when already on the UI thread, and otherwise posts it there.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void onCreateGameFailed(Throwable caught)
	{
		ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, caught);
	}





	@Override
	public String getTrackableIdentifier()
	{
		return "nieuwspel";
	}
}
