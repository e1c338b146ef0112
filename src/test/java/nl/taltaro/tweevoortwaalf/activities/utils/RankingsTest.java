/*
 * Checks the rankings screen against games played out on the test server: two players each win a
 * duel and one also plays solo, then the month, week and personal tabs must list what the server
 * reports. invite and win drive a game through the server's endpoints. texts flattens a view tree
 * into its visible strings, which are compared with the expected lists. A second part rebuilds the
 * screen before the server can answer, showing the refreshed totals still reach the tabs.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;

import static org.junit.Assert.assertEquals;

/**
 * Rankings: the month, week and personal tabs filled from the server's finished games.
 */
public class RankingsTest extends AppTestCase {

    @Test
    public void tabsShowTheServersRankingsWeekFirst() throws Exception {
        registerAndLogin("Anna");
        register("Bert");
        win("Anna", "Bert", invite("Anna", "Bert", "2"), "ZONNEBLOEMEN", 400);
        win("Bert", "Anna", invite("Bert", "Anna", "1"), "FIETSENMAKER", 300);
        String solo = post("Anna", "/game/create", "type", "SINGLEPLAYER").getJSONObject("data").getString("id");
        win("Anna", null, solo, "VERJAARDAGEN", 250);

        RankingsActivity activity = launch(RankingsActivity_.intent(mContext).get());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Index 1 is the week tab, so the pager opens on the middle page.
        assertEquals(1, pager.getCurrentItem());
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(Arrays.asList("Maand", "Week", "Persoonlijk"),
                Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
        // These are pairs of score and name; the solo score of 250 counts in neither the month nor
        // the week list.
        List<String> totals = Arrays.asList("400", "Anna", "300", "Bert");
        await(() -> totals.equals(texts(tabs.getItem(0).getView())) && totals.equals(texts(tabs.getItem(1).getView())));
        // The personal tab splits the user's results into games against others and solo games.
        assertEquals(Arrays.asList("Tegen anderen", "400", "Anna", "Solo", "250", "Anna"), texts(tabs.getItem(2).getView()));

        // Turned before the server answers, the tabs on screen still show the new rankings.
        win("Bert", "Anna", invite("Bert", "Anna", "1"), "ZONNEBLOEMEN", 200);
        ActivityController<RankingsActivity_> rankings;
        synchronized (mServer) {
            // Holding mServer's lock delays the server's reply until the activity has been set up
            // and recreated.
            rankings = Robolectric.buildActivity(RankingsActivity_.class, RankingsActivity_.intent(mContext).get()).setup();
            rankings.recreate();
        }
        View turned = rankings.get().findViewById(R.id.viewpager);
        // Bert now has 300 + 200 = 500 against Anna's 400, so he leads; indexOfSubList is used
        // because the pager's view can also hold the texts of neighbouring tabs.
        await(() -> Collections.indexOfSubList(texts(turned), Arrays.asList("500", "Bert", "400", "Anna")) >= 0);
    }

    private String invite(String from, String to, String toId) throws Exception {
        // toId is the invitee's id as the server expects it; the invitee accepts so both can play.
        String game = post(from, "/game/create", "invitee_id", toId).getJSONObject("data").getString("id");
        post(to, "/game/accept", "game_id", game);
        return game;
    }

    /** The winner guesses the word with this score, the loser lets the time run out. */
    private void win(String winner, String loser, String game, String word, int score) throws Exception {
        // A solo game has no loser, so only the winner plays; each player passes question 1 and
        // then guesses, the loser with an empty word.
        for (String player : loser == null ? new String[] {winner} : new String[] {winner, loser}) {
            post(player, "/game/pass", "game_id", game, "question_number", "1", "game_timer", "0", "game_score", "" + score);
            post(player, "/game/guess", "game_id", game, "word", player.equals(winner) ? word : "", "game_timer", "0", "game_score", "" + score);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count; isShown also looks at ancestors, so text inside hidden
        // groups is skipped.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
