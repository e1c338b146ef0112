/*
 * Routes a fresh start to the game list when a user is logged in and to the pre-login screen
 * otherwise, then finishes itself.
 */
package nl.taltaro.tweevoortwaalf.activities;

import android.os.Bundle;

import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.PreLoginActivity_;

import org.androidannotations.annotations.EActivity;

@EActivity
public class LaunchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the stored login state is checked here, with no server round trip.
        if (getLoginService().isLoggedIn()) {
            GameListActivity_.intent(this).start();
        } else {
            PreLoginActivity_.intent(this).start();
        }

        // always finish LaunchActivity, so it is not kept on the back stack
        finish();
    }
}
