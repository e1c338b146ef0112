/*
 * Common lifecycle base for every screen. onCreate fetches the Facebook, login and comScore
 * service instances and turns on the Up arrow, which onOptionsItemSelected answers by finishing.
 * Between onStart and onStop the activity is registered for local push broadcasts, and each
 * onStart sends a comScore view event when a trackable identifier exists. A database helper is
 * created lazily and released in onDestroy. Progress dialog helpers post to the UI thread and
 * check the destroyed flag first.
 */
package nl.taltaro.tweevoortwaalf.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;
import nl.obrorex.codex.tracking.Trackable;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationIntent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base activity for required behaviours. All other activities must inherit from here.
 */
public abstract class BaseActivity extends AppCompatActivity implements Trackable<String> {

    private static final Logger sLogger = LoggerFactory.getLogger(BaseActivity.class);

    /**
     * Created lazily by showProgressDialog and reused across calls; onDestroy dismisses it and
     * clears it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Non-null only after getDatabaseHelper has obtained a helper. onDestroy uses this to release
     * exactly the helpers this activity acquired.
     */
    private DatabaseHelper mDatabaseHelper;

    private FacebookService mFacebookService;
    private LoginService mLoginService;
    private ComScoreService mComScoreService;

    /**
     * Set in onDestroy and read by showProgressDialog and getDatabaseHelper, so neither creates a
     * dialog or helper after destruction.
     */
    private boolean mIsDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sLogger.info(getClass().getSimpleName() + " onCreate");

        // The services are fetched here, so a subclass that calls getLoginService before
        // super.onCreate gets null.
        mFacebookService = FacebookService_.getInstance_(this);
        mLoginService = LoginService_.getInstance_(this);
        mComScoreService = ComScoreService_.getInstance_(this);

        // The support action bar is null when the theme has none, so Up is enabled only where a
        // bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        sLogger.info(getClass().getSimpleName() + " onStart");

        // This runs on every onStart, so returning to the screen from another activity counts as a
        // new view.
        trackActivity();

        // Register push notification receiver
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        mPushNotificationReceiver,
                        new IntentFilter(PushNotificationIntent
                                .getAction(this)));
    }

    @Override
    public void onResume() {
        super.onResume();

        sLogger.info(getClass().getSimpleName() + " onResume");
    }


    @Override
    public void onStop() {

        sLogger.info(getClass().getSimpleName() + " onStop");

        // Unregister push notification receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mPushNotificationReceiver);

        // Unregistering before super.onStop mirrors onStart, so the receiver only fires while the
        // activity is started.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        sLogger.info(getClass().getSimpleName() + " onDestroy");

        // The dialog is dismissed so its window does not outlive the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Releasing only when a helper was obtained keeps each getHelper call matched by one
        // releaseHelper call.
        if (mDatabaseHelper != null) {
            DatabaseHelper
                    .releaseHelper();
            mDatabaseHelper = null;
        }

        // The flag is set before super.onDestroy, so UI-thread runnables that run later see it and
        // skip creating a dialog.
        mIsDestroyed = true;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow finishes the activity instead of opening a parent screen, so the user
            // returns to whatever lies beneath it on the back stack.
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /*
     * Track activity for comScore
     */
    private void trackActivity() {

        // Send the identifier if applicable
        String identifier = getTrackableIdentifier();
        // A null identifier, the default, means the activity is not tracked.
        if (identifier != null) {
            mComScoreService.event(ComScoreEventType.VIEW)
                    .setName(identifier).send();
        }

    }

    /**
     * Triggers every time a push notification is received and this Activity
     * state is STARTED.
     */
    private final BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw broadcast is wrapped and passed to the overridable hook, which does nothing
            // unless a subclass overrides it.
            PushNotificationIntent push_notification_intent = new PushNotificationIntent(
                    intent);
            onReceivedPushNotification(push_notification_intent);
        }
    };


    /**
     * Called when a push notification was received so that it can be handled.
     *
     * @param push_notification_intent
     */
    protected void onReceivedPushNotification(PushNotificationIntent push_notification_intent) {

    }

    protected DatabaseHelper getDatabaseHelper() {
        // After onDestroy this returns null and never creates a helper again, so late callers must
        // handle null.
        if ((mDatabaseHelper == null) && (!isDestroyedCompat())) {

            mDatabaseHelper = DatabaseHelper
                    .getHelper(
                            this,
                            DatabaseHelper.class);

        }
        return mDatabaseHelper;
    }

    protected LoginService getLoginService() {
        return mLoginService;
    }

    /**
     * Gives a 'trackable identifier' which will be tracked for statistics and analytics. By
     * default this returns null, so the activity is not tracked; override it to have it tracked.
     */
    @Override
    public String getTrackableIdentifier() {
        return null;
    }

    protected void showProgressDialog(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the activity has been destroyed, so the flag is
                // checked on the UI thread itself.
                if (!mIsDestroyed) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(BaseActivity.this);
                        mProgressDialog.setCancelable(false);
                    }
                    String text = getString(stringId);
                    // The first letter is capitalised and an ellipsis added: "saving" becomes
                    // "Saving...". The string resource must not be empty, because substring(0, 1)
                    // throws on an empty string.
                    text = text.substring(0, 1).toUpperCase() + text.substring(1) + "...";
                    mProgressDialog.setMessage(text);
                    // Repeated calls reuse the one dialog and only change its message.
                    mProgressDialog.show();
                }
            }
        });
    }

    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    // hide keeps the dialog object so the next showProgressDialog can reuse it;
                    // onDestroy does the final dismiss.
                    mProgressDialog.hide();
                }
            }
        });
    }

    public boolean isDestroyedCompat() {
        return mIsDestroyed;
    }
}
