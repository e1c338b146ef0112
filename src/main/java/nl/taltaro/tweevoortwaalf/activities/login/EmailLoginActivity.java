/*
 * Lets a user sign in with an email address and password, and returns RESULT_OK to the caller when
 * the login service reports success. Both text fields can be filled from launch extras, and when
 * both extras are present the login is submitted at once without validation. Validation only
 * checks that neither field is empty before the login service is called. The login service's
 * callback hands its result to UI-thread methods. A password-reset screen can be opened, and the
 * email it sends back is written into the email field.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.taltaro.tweevoortwaalf.activities.utils.PasswordResetActivity_;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.listeners.OnEditorActionListenerBuilder;
import nl.obrorex.codex.utils.ActivityUtils;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_email_login)
public class EmailLoginActivity extends BaseActivity {

    @ViewById(R.id.email)
    protected EditText mEmail;

    @ViewById(R.id.password)
    protected EditText mPassword;

    @Bean
    protected LoginService mLoginService;

    @Extra
    protected String emailExtra;

    @Extra
    protected String passwordExtra;

    @AfterViews
    protected void onAfterViews() {
        // Pressing the keyboard's Go action or the return key in the password field hides the
        // keyboard and runs the same validated login as the login button.
        new OnEditorActionListenerBuilder(mPassword)
                .addActionId(EditorInfo.IME_ACTION_GO)
                .addReturnKeyAction()
                .build(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.hideSoftKeyBoard(mPassword);
                        tryLogin();
                    }
                });

        if (emailExtra != null) mEmail.setText(emailExtra);
        if (passwordExtra != null) mPassword.setText(passwordExtra);

        // With both extras set, submit is called directly and validate is skipped, so an empty but
        // non-null extra is sent unchecked.
        if (emailExtra != null && passwordExtra != null) {
            submit();
        }
    }

    @Click(R.id.loginButton)
    protected void tryLogin() {
        if (validate()) {
            submit();
        }
    }

    @Click(R.id.passwordForgottenBtn)
    protected void onPasswordForgottenClick() {
        PasswordResetActivity_.intent(this).startForResult(ActivityResult.RESET_PASSWORD.ordinal());
    }

    /**
     * Shows one error dialog for the first empty field, email before password, and returns false;
     * returns true only when both have text, and whitespace-only text counts as filled.
     */
    private boolean validate() {
        boolean valid = false;

        if (mEmail.getText().toString().isEmpty()) {
            ErrorDialogs.show(this, R.string.error_email_missing);
        } else {
            String password = mPassword.getText().toString();

            if (password.isEmpty()) {
                ErrorDialogs.show(this, R.string.error_password_missing);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private void submit() {
        mLoginService.loginEmail(this, getDatabaseHelper(), mEmail.getText().toString(), mPassword.getText().toString(), new Callback<Session>() {
            @Override
            public void onSuccess(Session result) {
                onLoginSuccess();
            }

            @Override
            public void onFailure(Throwable caught) {
                onLoginFailure(caught);
            }
        });
    }

    @UiThread
    protected void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @UiThread
    protected void onLoginFailure(Throwable caught) {
        // The choice of error text is shared with the other login screens through this static
        // helper.
        PreLoginActivity.sOnLoginFailure(this, caught);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the enum ordinal used when starting the reset screen, so the two
        // must match. Only an OK result whose Intent holds an email fills the email field and
        // moves focus to the password.
        if ((requestCode == ActivityResult.RESET_PASSWORD.ordinal()) && (resultCode == RESULT_OK)) {
            if (data.hasExtra("email")) {
                String email = data.getStringExtra("email");
                mEmail.setText(email);
                mPassword.requestFocus();
            }
        }
    }

    @Override
    public String getTrackableIdentifier() {
        // Fixed string returned as this screen's identifier.
        return "inloggen";
    }
}
