/*
 * Drives the app's start in Robolectric with the helpers of AppTestCase: the launcher intent from
 * the package manager is launched, and next() is asked for the screen that each step led to. A
 * logged-out start must pass the pre-login screen and the tutorial, and the tutorial must not open
 * on a later start. A logged-in start must go straight to the game list. print() writes the
 * pre-login texts to the test output.
 */
package nl.taltaro.tweevoortwaalf.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.PreLoginActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.TutorialActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the launcher activity that the manifest names. Run alone
 * (mvn -B test -Dtest=StartTest) it prints what the first screen shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void loggedOutStartShowsPreLoginAndTheTutorialOnce() throws Exception {
        Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        Activity launch = launch(launcher);
        // The launcher screen is expected to close itself once it has chosen where to go.
        assertTrue(launch.isFinishing());

        Activity pre_login = next(launch);
        assertEquals(PreLoginActivity_.class, pre_login.getClass());
        System.out.println("First screen: " + pre_login.getClass().getSimpleName());
        print(pre_login.findViewById(android.R.id.content), "  ");

        Activity tutorial = next(pre_login);
        assertEquals(TutorialActivity_.class, tutorial.getClass());
        // The fragment declared in the layout gives its id to its view, the pager.
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.fragment_tutorial);
        // Ten tutorial pages are expected, so adding or removing a page means changing this count.
        assertEquals(10, pager.getAdapter().getCount());
        // The continue button closes the tutorial.
        clickText(tutorial, R.string.button_continue);
        assertTrue(tutorial.isFinishing());

        // The next start shows no tutorial.
        Activity again = launch(new Intent(pre_login.getIntent()));
        // Launching a copy of the pre-login intent must start no further activity, since the
        // tutorial has already been seen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loggedInStartShowsTheGameList() throws Exception {
        registerAndLogin("Anna");
        Activity launch = launch(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));
        assertEquals(GameListActivity_.class, next(launch).getClass());
    }

    /**
     * Walks the tree depth first and prints each visible TextView, buttons included since they
     * extend TextView, all at one fixed indent; the indent is passed down unchanged, so nesting
     * does not show.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
