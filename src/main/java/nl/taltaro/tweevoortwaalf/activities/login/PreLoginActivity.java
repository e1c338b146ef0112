/*
 * Entry screen that offers Facebook login, email login and email registration, and moves to the
 * game list once a user is logged in. The tutorial is shown the first time, and a preference
 * records that it was shown. Email login and registration run as child activities whose results
 * come back through onActivityResult. That method then finishes, starts an automatic email login
 * with the new credentials, or hides the progress dialog. A flag keeps the dialog up while a
 * Facebook login is still pending. The static failure helper is also used by the other login
 * screens.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookOperationCanceledException;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.TutorialActivity_;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_pre_login)
public class PreLoginActivity extends BaseActivity {

    @Pref
    protected Preferences_ mPreferences;

    @Bean
    protected LoginService mLoginService;

    @Bean
    protected FacebookService mFacebookService;

    /**
     * Set once the Facebook login starts; cleared on success, failure, account creation or a
     * cancelled activity result. While it is true, onActivityResult leaves the progress dialog
     * visible.
     */
    private boolean mIsWaitingForFacebook = false;

    @AfterViews
    protected void onAfterViews() {
        // The flag is stored before the tutorial starts, so it shows only the first time this
        // screen lays out its views.
        if (!mPreferences.tutorialShown().get()) {
            mPreferences.edit().tutorialShown().put(true).apply();
            TutorialActivity_.intent(this).start();
        }
    }

    @Click(R.id.buttonLoginFacebook)
    public void onClickLoginFacebook() {
        showProgressDialog(R.string.progress_dialog_login);
        mLoginService.loginFacebook(this, getDatabaseHelper(), new Callback<Session>() {
            @Override
            public void onSuccess(Session result) {
                onLoginSuccess();
            }

            @Override
            public void onFailure(Throwable caught) {
                onLoginFailure(caught);
            }
        });
        // Set after the call starts, so results that return through onActivityResult during the
        // Facebook flow do not hide the progress dialog.
        mIsWaitingForFacebook = true;
    }

    @Click(R.id.loginEmailBtn)
    public void onClickLoginEmail() {
        EmailLoginActivity_.intent(this).startForResult(ActivityResult.LOGIN_EMAIL.ordinal());
    }

    @Click(R.id.registerEmailBtn)
    public void onClickRegisterEmail() {
        RegisterEmailActivity_.intent(this).startForResult(ActivityResult.REGISTER_EMAIL.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookService.getCallbackManager() != null)
            mFacebookService.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // A cancelled result while waiting ends the wait, which lets the last branch below hide
        // the dialog.
        if (mIsWaitingForFacebook && resultCode == RESULT_CANCELED) mIsWaitingForFacebook = false;

        // Registration, the Facebook nickname request and the automatic login after registration
        // all count as new-account requests.
        boolean new_account_request = requestCode == ActivityResult.REGISTER_EMAIL.ordinal()
                || requestCode == ActivityResult.FACEBOOK_USERNAME.ordinal()
                || requestCode == ActivityResult.LOGIN_EMAIL_NEW_USER.ordinal();

        // Branches are checked in order: a new-account request with OK and a logged-in user; then
        // any logged-in state; then a successful registration whose email and password start
        // EmailLoginActivity, which submits at once because both extras are set. Example:
        // REGISTER_EMAIL with RESULT_OK while not logged in takes the third branch, and the
        // LOGIN_EMAIL_NEW_USER result that follows takes the first.
        if (new_account_request && resultCode == RESULT_OK && mLoginService.isLoggedIn()) {
            onNewAccountCreatedAndLoggedIn();
        } else if (mLoginService.isLoggedIn()) {
            onLoginSuccess();
        } else if (requestCode == ActivityResult.REGISTER_EMAIL.ordinal() && resultCode == RESULT_OK) {
            String email = data.getStringExtra("email");
            String password = data.getStringExtra("password");

            EmailLoginActivity_.intent(this)
                    .emailExtra(email)
                    .passwordExtra(password)
                    .startForResult(ActivityResult.LOGIN_EMAIL_NEW_USER.ordinal());
        } else if (!mIsWaitingForFacebook) {
            hideProgressDialog();
        }
    }

    private void onNewAccountCreatedAndLoggedIn() {
        mIsWaitingForFacebook = false;
        hideProgressDialog();
        finish();
        GameListActivity_.intent(this).start();
    }

    @UiThread
    protected void onLoginSuccess() {
        mIsWaitingForFacebook = false;
        hideProgressDialog();
        // Finishing first means the game list replaces this screen and does not sit on top of it.
        finish();
        GameListActivity_.intent(this).start();
    }

    @UiThread
    protected void onLoginFailure(Throwable caught) {
        mIsWaitingForFacebook = false;
        hideProgressDialog();

        // Only a direct cause whose class is exactly FacebookOperationCanceledException, not a
        // subclass, counts as a user cancel and shows no dialog. The exception itself and deeper
        // causes are not checked.
        boolean canceledFacebook = caught.getCause() != null
                && caught.getCause().getClass().equals(FacebookOperationCanceledException.class);

        if (!canceledFacebook) {
            sOnLoginFailure(this, caught);
        }
    }

    /**
     * Uses the exception's localized message when it has one. Otherwise it joins the generic
     * login-failed and retry-later strings with a newline, so an exception with no message shows
     * those two strings on two lines.
     */
    public static void sOnLoginFailure(Context context, Throwable caught) {
        String reason;

        if (caught.getLocalizedMessage() != null) {
            reason = caught.getLocalizedMessage();
        } else {
            reason = String.format(
                    "%s\n%s",
                    context.getString(R.string.error_login_failed),
                    context.getString(R.string.error_retry_later)
            );
        }

        ErrorDialogs.show(context, reason);
    }

    @Override
    public String getTrackableIdentifier() {
        return "hoofdscherm";
    }
}
