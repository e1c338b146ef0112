/*
 * Base for screens that need a logged-in user. Each onResume finishes the screen when nobody is
 * logged in. Local request-failure broadcasts are turned into dialogs: authentication failure ends
 * the session, and a forced upgrade points the user to the Play Store. A lock flag per dialog
 * keeps a burst of failures from stacking duplicate dialogs.
 */
package nl.taltaro.tweevoortwaalf.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.rest.ResponseCode;
import nl.obrorex.codex.utils.PlayStoreUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * (basetype) Activity for a user who is logging in / logged in. For common features like showing a logout dialog.
 */
@EActivity
public abstract class LoginActivity extends BaseActivity {

    private static final Logger sLogger = LoggerFactory.getLogger(LoginActivity.class);

    /**
     * Each lock is true while its dialog is shown. The dialogs cannot be cancelled, so only a
     * button click clears the lock.
     */
    private boolean mForceUpdateDialogLock = false;
    private boolean mAuthenticationFailedDialogLock = false;

    @Override
    public void onResume() {
        super.onResume();

        verifyLoggedIn();
    }


    /**
     * A missing error_code extra gives -1. Any code other than the two handled here is ignored.
     */
    @Receiver(actions = "nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE", local = true)
    protected void onRequestFailed(Intent intent) {
        int error_code = intent.getIntExtra("error_code", -1);

        if (error_code == ResponseCode.AUTHENTICATION_FAILED.intValue()) {
            onAuthenticationFailed();
        } else if (error_code == ResponseCode.FORCE_UPGRADE.intValue()) {
            onForceUpdate();
        }
    }

    /**
     * Because onResume calls this, a screen left open while the user logged out elsewhere closes
     * as soon as it comes back.
     */
    protected void verifyLoggedIn() {
        if (!getLoginService().isLoggedIn()) {
            sLogger.warn(getClass().getSimpleName() + " not logged in, so finishing LoginActivity automatically");
            finish();
        }
    }

    protected final void logoutWithConfirmation() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.button_logout)
                .setMessage(R.string.dialog_confirm_logout)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logoutImmediately();
                    }
                })
                .setNegativeButton(R.string.button_no, null) //Do nothing on no
                .show();
    }

    /**
     * Logout happens first, then finish, and the subclass hook runs last.
     */
    protected final void logoutImmediately() {
        getLoginService().logout();
        finish();
        onPostLogout();
    }

    protected void onPostLogout() {

    }

    private void onAuthenticationFailed() {
        if (!mAuthenticationFailedDialogLock) {
            mAuthenticationFailedDialogLock = true;
            // For example, three failed requests in a row open one dialog; the second and third
            // see the lock and do nothing.
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.error_session_invalid)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logoutImmediately();
                            // The lock is cleared only after logout, so a failure broadcast that
                            // arrives during logout cannot open a second dialog.
                            mAuthenticationFailedDialogLock = false;
                        }
                    })
                    .setCancelable(false)
                    .create();
            alert.show();
        }
    }

    private void onForceUpdate() {
        if (!mForceUpdateDialogLock) {
            mForceUpdateDialogLock = true;
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.error_force_update)
                    .setPositiveButton(R.string.button_play_store, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both buttons open the logout confirmation dialog rather than logging
                            // out directly, so the user can still answer no. The Play Store opens
                            // whatever the answer.
                            logoutWithConfirmation();
                            PlayStoreUtils.openPlayStore(LoginActivity.this);
                            // Clearing the lock lets a later FORCE_UPGRADE failure show the dialog
                            // again.
                            mForceUpdateDialogLock = false;
                        }
                    })

                    .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logoutWithConfirmation();
                            mForceUpdateDialogLock = false;
                        }
                    })
                    .setCancelable(false)
                    .create();
            alert.show();
        }
    }
}
