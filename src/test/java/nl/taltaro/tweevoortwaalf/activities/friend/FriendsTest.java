/*
 * Drives the friend list screen through Robolectric and checks each step against what the server
 * then reports. The first test is one session opened from settings: it searches, adds, removes and
 * refreshes, shares an invite, then starts a game whose result travels back through settings. The
 * second test destroys the screen while a request is still pending and checks that the server
 * still records it. The private helpers build the screen in manage mode, read Anna's friends from
 * the server, type a search, get a row's action button and wait for a row by nickname.
 */
package nl.taltaro.tweevoortwaalf.activities.friend;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.utils.SettingsActivity_;
import nl.taltaro.tweevoortwaalf.views.UserView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends, opened from the settings: search, add, remove, refresh, invite and play.
 */
public class FriendsTest extends AppTestCase {

    @Test
    public void manageFriendsFromSettings() throws Exception {
        // Anna is the logged-in player and Bert exists only to be found. Later the test adds
        // user_id 2 and expects Bert, so Bert is user 2 here.
        registerAndLogin("Anna");
        register("Bert");
        Activity settings = launch(SettingsActivity_.intent(mContext).get());
        clickText(settings, R.string.title_manage_friends);
        FriendListActivity friends = next(settings);
        TextView empty = (TextView) friends.findViewById(R.id.list_empty_textview);
        // The list loads asynchronously, so the test polls until the empty label both carries the
        // empty text and is shown.
        await(() -> friends.getString(R.string.friend_list_empty).equals(empty.getText().toString()) && empty.isShown());

        // Search: nothing found gives the toast; a found player is added.
        shadowOf(friends).clickMenuItem(R.id.action_search);
        // A term that matches no nickname must give the no-results toast and leave the list
        // unchanged.
        search(friends, "xyz");
        await(() -> friends.getString(R.string.no_search_results).equals(ShadowToast.getTextOfLatestToast()));
        search(friends, "ber");
        awaitUser(friends, "Bert");
        // Closed, the results go from the list, though there are no friends to show.
        click(friends, R.id.cancel_imageview);
        // findText returns null when no view under the recycler view carries the text.
        assertNull(findText(friends.findViewById(R.id.recyclerview), "Bert"));
        shadowOf(friends).clickMenuItem(R.id.action_search);
        search(friends, "ber");
        UserView bert = awaitUser(friends, "Bert");
        assertEquals(friends.getString(R.string.button_add), button(bert).getText().toString());
        assertTrue(button(bert).performClick());
        await(() -> friends.getString(R.string.friend_added, "Bert").equals(ShadowToast.getTextOfLatestToast()));
        // serverFriends asks the server as Anna, so the count proves that the add reached the
        // server and did not only change the row.
        assertEquals(1, serverFriends().length());

        // Back to the friends: Bert can be played with; a long press and yes remove him.
        click(friends, R.id.cancel_imageview);
        // The row is looked up again because leaving search changes what the list shows, and the
        // earlier view may no longer be on screen.
        bert = awaitUser(friends, "Bert");
        assertEquals(friends.getString(R.string.button_play), button(bert).getText().toString());
        // The long press goes to the row's root layout, which is where the remove prompt is
        // attached.
        assertTrue(bert.findViewById(R.id.root_relativelayout).performLongClick());
        confirm();
        await(() -> friends.getString(R.string.friend_removed, "Bert").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, serverFriends().length());
        await(() -> empty.isShown());

        // Pull to refresh shows a friend added elsewhere.
        post("Anna", "/friends/add", "user_id", "2");
        ((SwipeRefreshLayout.OnRefreshListener) friends.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_friend_list)).onRefresh();
        bert = awaitUser(friends, "Bert");

        // The invite footer offers the share chooser.
        click(friends, R.id.invite_button);
        Intent chooser = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and the shared text must be
        // the invite_url string.
        assertEquals(friends.getString(R.string.invite_url), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Play: a confirmed game invites Bert; friends and settings close with the new game.
        assertTrue(button(bert).performClick());
        confirm();
        await(friends::isFinishing);
        // getIntExtra falls back to 0 when the result has no game_id, and the state lookup below
        // would then fail.
        int game = shadowOf(friends).getResultIntent().getIntExtra("game_id", 0);
        assertEquals("WAIT_FOR_ACCEPT", post("Bert", "/game/state", "game_id", "" + game).getJSONObject("data").getString("substate_b"));
        // returnResult hands the friend list's result to settings, which must then close as well.
        returnResult(friends, settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void answersThatArriveAfterTheScreenHasGoneShowNothing() throws Exception {
        registerAndLogin("Anna");
        register("Bert");
        // Bert is added, then invited to a game; each time the screen closes before the server answers.
        ActivityController<FriendListActivity_> friends = friendList();
        shadowOf(friends.get()).clickMenuItem(R.id.action_search);
        search(friends.get(), "ber");
        UserView bert = awaitUser(friends.get(), "Bert");
        // The click and the destroy both run while holding mServer's monitor. A server that
        // answers under that monitor can only reply after the screen is gone.
        synchronized (mServer) {
            assertTrue(button(bert).performClick());
            friends.pause().stop().destroy();
        }
        settle();
        // After settle(), the add must be on the server even though no screen was left to show its
        // answer.
        assertEquals(1, serverFriends().length());

        ActivityController<FriendListActivity_> play = friendList();
        UserView friend = awaitUser(play.get(), "Bert");
        synchronized (mServer) {
            assertTrue(button(friend).performClick());
            confirm();
            play.pause().stop().destroy();
        }
        settle();
        // The game is the first one created in this test, so its id is 1.
        assertEquals("WAIT_FOR_ACCEPT", post("Bert", "/game/state", "game_id", "1").getJSONObject("data").getString("substate_b"));
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so
     * that the test can destroy the activity at the moment it chooses.
     */
    private ActivityController<FriendListActivity_> friendList() {
        return Robolectric.buildActivity(FriendListActivity_.class,
                FriendListActivity_.intent(mContext).mode(FriendListActivity.Mode.MANAGE_FRIENDS).get()).setup();
    }

    private JSONArray serverFriends() throws Exception {
        return post("Anna", "/friends/list").getJSONObject("data").getJSONArray("friends");
    }

    private static void search(Activity activity, String term) {
        EditText field = (EditText) activity.findViewById(R.id.editText);
        field.setText(term);
        // The IME search action is fired as the keyboard's search key would fire it, because the
        // search is started from the editor action.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static TextView button(UserView view) {
        return (TextView) view.findViewById(R.id.button);
    }

    /**
     * Polls until some view under the recycler view shows the nickname, then walks up its parents
     * to the enclosing UserView row.
     */
    private static UserView awaitUser(Activity activity, String nickname) throws Exception {
        final View[] found = new View[1];
        await(() -> (found[0] = findText(activity.findViewById(R.id.recyclerview), nickname)) != null);
        View view = found[0];
        while (!(view instanceof UserView)) {
            view = (View) view.getParent();
        }
        return (UserView) view;
    }
}
