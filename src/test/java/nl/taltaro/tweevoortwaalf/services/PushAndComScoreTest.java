/*
 * Checks two outputs that show up only in Robolectric's log and in started activities. The first
 * is the push registration and the handling of received pushes. The second is the comScore view
 * event each tracked screen sends. push simulates a push by sending a local broadcast with the
 * push action, then running the main looper so receivers handle it at once. The comScore test
 * walks through the tracked screens, then collects view names from the comScore log with sName
 * until the expected set is complete.
 */
package nl.taltaro.tweevoortwaalf.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.obrorex.services.PushNotificationIntent;
import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.activities.game.GameStartActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.EmailLoginActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.FacebookLoginActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.PreLoginActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.RegisterEmailActivity_;
import nl.taltaro.tweevoortwaalf.activities.tvquestion.TvQuestionActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.PasswordResetActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.SettingsActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.TutorialActivity_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (registration and received pushes) and the comScore view events of the tracked screens.
 */
public class PushAndComScoreTest extends AppTestCase {
    /**
     * Captures the part of a view event's name after ".app.", up to the next comma or closing
     * brace; for "view {name=x.app.spellijst}" the group is "spellijst".
     */
    private static final Pattern sName = Pattern.compile("^view .*name=[^,}]*\\.app\\.([^,}]+)");

    @Test
    public void pushRegistrationAndReceivedPushes() throws Exception {
        List<ShadowLog.LogItem> registrations = ShadowLog.getLogsForTag("PushNotificationManager");
        // The first registration is logged before any login, so it has no alias yet and carries
        // both tags.
        assertTrue(registrations.get(0).msg.endsWith("enabled=true alias=null tags=[default, tvquestion]"));
        registerAndLogin("Anna");
        register("Bert");
        Activity games = launch(GameListActivity_.intent(mContext).get());
        // After login the registration carries the user's alias.
        assertTrue(registration().endsWith("enabled=true alias=1 tags=[default, tvquestion]"));
        await(() -> RemoteConfigurationService_.getInstance_(mContext).getConfiguration() != null);

        // An invite refreshes the list; a game push opens a known game.
        int game = post("Bert", "/game/create", "invitee_id", "1").getJSONObject("data").getInt("id");
        // An invite push refreshes the list, after which Bert's game shows up in it.
        push("invite", null);
        await(() -> findText(games.findViewById(R.id.recyclerview), "Bert") != null);
        push("game", "99");
        // Game id 99 matches no known game, so the push starts nothing.
        assertNull(shadowOf(games).getNextStartedActivity());
        push("game", "" + game);
        Intent started = shadowOf(games).getNextStartedActivity();
        assertEquals(GameStartActivity_.class.getName(), started.getComponent().getClassName());
        // A push for the real game opens its start screen with that id as extra.
        assertEquals(game, started.getIntExtra("gameId", 0));
    }

    @Test
    public void trackedScreensSendTheirViewEvents() throws Exception {
        launch(PreLoginActivity_.intent(mContext).get());
        launch(EmailLoginActivity_.intent(mContext).get());
        launch(RegisterEmailActivity_.intent(mContext).get());
        launch(PasswordResetActivity_.intent(mContext).get());
        launch(FacebookLoginActivity_.intent(mContext).get());
        launch(TutorialActivity_.intent(mContext).get());

        registerAndLogin("Anna");
        Activity games = launch(GameListActivity_.intent(mContext).get());
        // The test waits for both the configuration and an active TV question so the game list is
        // fully loaded before its buttons are used.
        await(() -> RemoteConfigurationService_.getInstance_(mContext).getConfiguration() != null
                && TvQuestionService_.getInstance_(mContext).isTvQuestionActive());
        click(games, R.id.new_game_button);
        Activity create = next(games);
        click(create, R.id.button_create_game_with_friend);
        next(create);

        Activity settings = launch(SettingsActivity_.intent(mContext).get());
        clickText(settings, R.string.title_manage_profile);
        next(settings);
        clickText(settings, R.string.title_manage_friends);
        next(settings);
        // Clicking these rows is enough for their view names to be logged.
        for (int row : new int[] {R.string.title_tutorial, R.string.title_terms_and_conditions, R.string.title_faq, R.string.title_colophon}) {
            clickText(settings, row);
        }

        Activity tv = launch(TvQuestionActivity_.intent(mContext).get());
        EditText answer = (EditText) tv.findViewById(R.id.answer_edittext);
        answer.setText("ZONNEBLOEMEN");
        // The answer is submitted so the steps after it can log their view events as well.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Set<String> expected = new HashSet<>(Arrays.asList("hoofdscherm", "inloggen", "registreer", "wachtwoordvergeten",
                "gebruikersnaam", "tutorial", "spellijst", "nieuwspel", "spel.vriendenlijst", "vriendenbeheer", "instellingen",
                "profiel", "instellingen.vriendenbeheer", "instellingen.algvoorwaarden", "instellingen.faq",
                "instellingen.colofon", "kijkerswedstrijd", "kijkerswedstrijd.versturen"));
        // Names are gathered across polls, and the set keeps repeated log entries from counting
        // twice.
        Set<String> sent = new HashSet<>();
        try {
            await(() -> {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("comScore")) {
                    Matcher name = sName.matcher(item.msg);
                    if (name.find()) {
                        sent.add(name.group(1));
                    }
                }
                return sent.containsAll(expected);
            });
        } finally {
            // Runs even when await gives up, so a failure shows both sets; it also fails on view
            // names that were not expected.
            assertEquals(expected, sent);
        }
    }

    private void push(String type, String id) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(PushNotificationIntent.getAction(mContext))
                .putExtra("type", type).putExtra("id", id));
        // Idling the main looper delivers the broadcast and runs any posted work before the caller
        // checks the outcome; the id extra may be null, as for invites.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
