/*
 * Exercises the game list screen with Robolectric. Games are set up by posting to the server as
 * Anna or Bert, and the screen is read through rows(list). The assertions show rows(list) as one
 * string per row: a section title alone, or a game row's fields joined by "|". One test covers
 * sections, the refresh broadcast, the action-bar profile round trip, the menu and the rate
 * prompt. Another covers the solo, random and friend choices of the new game screen. The last
 * covers accepting and declining invitations and leaving a game, checking the server's view of
 * each game through state().
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.RankingsActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.SettingsActivity_;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.fragments.other.ChangeProfileFragment_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game list: its sections and rows, refresh, action bar, menu and rate prompt; new games;
 * invitations and leaving a game.
 */
public class GameListTest extends GameTestCase {

    @Test
    public void listShowsSectionsFollowsTheServerAndOpensProfileMenuAndRatePrompt() throws Exception {
        register("Bert");
        registerAndLogin("Anna");
        // A game Anna plays (3 questions done) against Bert, and a solo game she won.
        post("Bert", "/game/create");
        // id() takes the game id from the create response. Bert created first, so the row below
        // shows Anna's game against Bert.
        int playing = id(post("Anna", "/game/create"));
        // The 3 played here shows up as the third field of the playing row.
        play("Anna", playing, 3, null);
        play("Anna", id(post("Anna", "/game/create", "type", "SINGLEPLAYER")), 12, "*");

        AppCompatActivity list = launch(GameListActivity_.intent(mContext).get());
        // On the first launch no dialog may appear, because the rate prompt is not due yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> rows(list).size() == 4);
        // The fourth field of the playing row is the time left. Both 47 and 48 hours are accepted
        // in case an hour boundary is crossed while the test runs.
        String hours = rows(list).get(1).split("\\|")[3];
        assertTrue(hours, Arrays.asList(text(R.string.game_time_left_hours, 47), text(R.string.game_time_left_hours, 48)).contains(hours));
        assertEquals(Arrays.asList(text(R.string.section_playing), "Bert|" + text(R.string.game_round_title, 1) + "|3|" + hours,
                text(R.string.section_played), "Anna|" + text(R.string.game_solo_statustitle) + "|" + text(R.string.game_state_solo_won)), rows(list));

        // Bert invites Anna; a pull to refresh shows it under invitations, and ends on UPDATE_GAME_LIST.END.
        post("Bert", "/game/create", "invitee_id", "2");
        // A one-element array lets the anonymous receiver raise a count that the await lambda
        // below can read.
        final int[] ends = new int[1];
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ends[0]++;
            }
        }, new IntentFilter(GameService.Broadcasts.sUpdateGameListEnd));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swiperefreshlayout);
        // setRefreshing(true) only shows the spinner and does not call the listener. The test
        // therefore reads SwipeRefreshLayout's private mListener by reflection and calls the
        // list's own onRefresh.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Exactly one end broadcast is expected, and the invitations header plus its row bring the
        // four rows to six.
        await(() -> ends[0] == 1 && rows(list).size() == 6);
        // The spinner must be off once the refresh has ended.
        assertFalse(swipe.isRefreshing());
        assertEquals(Arrays.asList(text(R.string.section_invitations), "Bert|" + text(R.string.game_round_title, 1)
                + "|" + text(R.string.button_accept) + "|" + text(R.string.button_decline)), rows(list).subList(0, 2));

        // The action bar shows the nickname and opens the profile; back from profile or settings it is read again.
        TextView nickname = (TextView) list.getSupportActionBar().getCustomView().findViewById(R.id.textview);
        assertEquals("Anna", nickname.getText().toString());
        list.getSupportActionBar().getCustomView().performClick();
        // Clicking the custom action-bar view starts a generic host activity for a result, naming
        // the profile fragment in the "fragmentClass" extra and using the CHANGE_PROFILE ordinal
        // as the request code.
        IntentForResult profile = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ChangeProfileFragment_.class.getName(), profile.intent.getStringExtra("fragmentClass"));
        assertEquals(ActivityResult.CHANGE_PROFILE.ordinal(), profile.requestCode);
        // rename changes only the local database row. The label keeping the old name shows that
        // the nickname is read again only when the result arrives.
        rename("Anneke");
        assertEquals("Anna", nickname.getText().toString());
        shadowOf(list).receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertEquals("Anneke", nickname.getText().toString());

        // Each menu item must start its screen for a result, and the request code comes from
        // ActivityResult's ordinal.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_highscores));
        IntentForResult rankings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RankingsActivity_.class.getName(), rankings.intent.getComponent().getClassName());
        assertEquals(ActivityResult.RANKINGS.ordinal(), rankings.requestCode);
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_settings));
        IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SettingsActivity_.class.getName(), settings.intent.getComponent().getClassName());

        // Two days after the first start the list asks to rate the app.
        mContext.getSharedPreferences("ratemyapp", Context.MODE_PRIVATE).edit()
                .putLong("date_first_launch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        launch(GameListActivity_.intent(mContext).get());
        // The newest dialog after the relaunch must be the rate prompt, recognised by the
        // library's own title string.
        assertEquals(text(com.zalnevex.ratemyapp.R.string.rate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void newGameSoloRandomAndWithAFriend() throws Exception {
        register("Bert");
        registerAndLogin("Anna");
        // Bert registered first and is user 1, so he is Anna's only friend, and he is the row
        // picked later.
        post("Anna", "/friends/add", "user_id", "1");
        Activity list = launch(GameListActivity_.intent(mContext).get());

        // Solo: the status screen opens, ready to play.
        Activity create = newGame(list, R.id.button_create_game_solo);
        returnResult(create, list);
        Activity start = next(list);
        await(() -> text(R.string.button_play_question).equals(((TextView) start.findViewById(R.id.primary_button)).getText().toString()));
        // The solo game is the first game created, so its id is 1.
        assertEquals("PLAYING", state("Anna", 1).getString("state"));

        // Random: pairs with Bert's waiting game, else waits for an opponent.
        post("Bert", "/game/create");
        // Bert's waiting game is game 2. Anna's random game joins it, so her result reports ready
        // to play and the server shows game 2 as PLAYING.
        create = newGame(list, R.id.button_create_game_with_random);
        assertTrue(shadowOf(create).getResultIntent().getBooleanExtra("new_game_ready_to_play", false));
        assertEquals("PLAYING", state("Bert", 2).getString("state"));
        // No game is waiting any more, so this random game waits for an opponent and its row shows
        // the default nickname.
        create = newGame(list, R.id.button_create_game_with_random);
        assertTrue(shadowOf(create).getResultIntent().getBooleanExtra("new_game_waiting_for_opponent_to_accept", false));
        returnResult(create, list);
        await(() -> rows(list).contains(text(R.string.game_default_nickname) + "|" + text(R.string.game_round_title, 1)
                + "|" + text(R.string.label_waiting_for_opponent)));

        // With a friend: pick him, confirm; he sees the invitation.
        click(list, R.id.new_game_button);
        create = next(list);
        click(create, R.id.button_create_game_with_friend);
        Activity friends = next(create);
        assertEquals(FriendListActivity_.class, friends.getClass());
        // Only one friend exists, so the first action button in the list is Bert's.
        await(() -> find(friends.findViewById(R.id.recyclerview), R.id.button) != null);
        find(friends.findViewById(R.id.recyclerview), R.id.button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.dialog_text_create_game, "Bert"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(friends::isFinishing);
        // The result is passed from the friend list to the create screen, which must close, and
        // then from the create screen to the list.
        returnResult(friends, create);
        assertTrue(create.isFinishing());
        returnResult(create, list);
        // The friend game is the fourth game. Bert sees it in his invitations list with Anna as
        // player a.
        JSONObject invitation = state("Bert", 4);
        assertEquals("0/Uitnodigingen", invitation.getString("list_name"));
        assertEquals("Anna", invitation.getJSONObject("player_a").getString("nickname"));
    }

    @Test
    public void invitationsAreAcceptedOrDeclinedAndALongPressLeavesAGame() throws Exception {
        register("Bert");
        registerAndLogin("Anna");
        post("Bert", "/game/create", "invitee_id", "2");
        Activity list = launch(GameListActivity_.intent(mContext).get());
        // Two rows: the invitations header and Bert's invitation.
        await(() -> rows(list).size() == 2);

        // Accepted, it moves to playing.
        find(list.findViewById(R.id.recyclerview), R.id.invitation_accept_button).performClick();
        // Accepting moves the game, so the first row becomes the playing header.
        await(() -> rows(list).get(0).equals(text(R.string.section_playing)));
        assertEquals("PLAYING", state("Bert", 1).getString("state"));
        // Declined, it is gone after a refresh, and Bert finds it refused.
        post("Bert", "/game/create", "invitee_id", "2");
        // updateGameList is called on the service directly so that the new invitation reaches the
        // list without a swipe.
        GameService_.getInstance_(mContext).updateGameList(mContext);
        // Four rows: the invitations header and row plus the playing header and row.
        await(() -> rows(list).size() == 4);
        find(list.findViewById(R.id.recyclerview), R.id.invitation_decline_button).performClick();
        // The declined game stays in view, marked refused, until the next update.
        await(() -> rows(list).contains("Bert|" + text(R.string.game_round_title, 1) + "|" + text(R.string.game_state_refused)));
        // Bert is player a of game 2, so the refusal shows in substate_a.
        assertEquals("PLAYER_REFUSED", state("Bert", 2).getString("substate_a"));
        GameService_.getInstance_(mContext).updateGameList(mContext);
        // After the update the refused game is gone, leaving the playing header and game 1.
        await(() -> rows(list).size() == 2);

        // A long press asks before leaving; yes leaves it.
        find(list.findViewById(R.id.recyclerview), R.id.root_linearlayout).performLongClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.dialog_text_leave_game), shadowOf(leave).getMessage().toString());
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(list).isEmpty());
        // Bert sees game 1 as canceled by player b, which is Anna.
        assertEquals("CANCELED_B", state("Bert", 1).getString("substate_a"));
    }

    /** Opens the new game screen from the list, taps a choice and waits for it to close. */
    private static Activity newGame(Activity list, int choice) throws Exception {
        click(list, R.id.new_game_button);
        Activity create = next(list);
        click(create, choice);
        // The create screen is returned while it is finishing, so the caller can read its result
        // intent or pass it on to the list.
        await(create::isFinishing);
        return create;
    }

    private void rename(String nickname) throws Exception {
        // The nickname is written straight into the local User row of the logged-in user,
        // bypassing the server, so only a fresh read of that row can show it.
        Dao<User, Integer> users = DatabaseHelper.getHelper(mContext).getDao(User.class);
        User user = users.queryForId(LoginService_.getInstance_(mContext).getUser().id);
        user.nickname = nickname;
        users.update(user);
    }
}
