/*
 * Collects a nickname and completes a Facebook-based login with it, then finishes with RESULT_OK
 * once the login service succeeds or reports a logged-in user. The confirm button checks that the
 * nickname is not empty, shows a progress dialog and calls the login service. Success and failure
 * both hide that dialog on the UI thread. Activity results are handed to the Facebook callback
 * manager first, and a logged-in state afterwards also counts as success.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.content.Intent;
import android.widget.EditText;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_facebook_login)
public class FacebookLoginActivity extends BaseActivity {

    @Bean
    protected LoginService mLoginService;

    @ViewById(R.id.editTextNickname)
    protected EditText mNickName;

    @Bean
    protected FacebookService mFacebookService;

    @Click(R.id.buttonConfirm)
    public void onSubmit() {
        if (validate()) {
            submit();
        }
    }

    /**
     * True only when the nickname has text; otherwise shows the nickname-missing dialog.
     */
    private boolean validate() {
        boolean valid = false;

        if (!mNickName.getText().toString().isEmpty()) {
            valid = true;
        } else {
            ErrorDialogs.show(this, R.string.error_nickname_missing);
        }

        return valid;
    }

    private void submit() {
        // This dialog is hidden only by onLoginSuccess or onLoginFailure, so every outcome of the
        // service call has to reach one of them.
        showProgressDialog(R.string.progress_dialog_login);

        mLoginService.loginFacebook(this, getDatabaseHelper(), mNickName.getText().toString(), new Callback<Session>() {
            @Override
            public void onSuccess(Session result) {
                onLoginSuccess();
            }

            @Override
            public void onFailure(Throwable caught) {
                // The same object is rethrown and caught at once, so onLoginFailure receives
                // exactly the caught Throwable.
                try {
                    throw caught;
                } catch (Throwable throwable) {
                    onLoginFailure(throwable);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager can be null, so it is checked before the result is forwarded.
        if (mFacebookService.getCallbackManager() != null)
            mFacebookService.getCallbackManager().onActivityResult(requestCode, resultCode, data);

        // Any activity result, whatever its request code, finishes this screen when the service
        // reports a logged-in user.
        if (mLoginService.isLoggedIn()) {
            onLoginSuccess();
        }
    }

    @UiThread
    protected void onLoginSuccess() {
        hideProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    @UiThread
    protected void onLoginFailure(Throwable caught) {
        hideProgressDialog();
        PreLoginActivity.sOnLoginFailure(this, caught);
    }

    @Override
    public String getTrackableIdentifier() {
        return "gebruikersnaam";
    }
}
