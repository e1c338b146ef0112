/*
 * Runs each login flow against the test server. A test launches a screen, fills its fields with
 * type() and clicks, and reads each alert through message(), which also presses the alert's
 * positive button so the flow can go on. Screens hand off through next(), which takes the activity
 * a screen started, and through returnResult(), which delivers a finished screen's result to the
 * one that started it. Flows that log in end with assertGameListOpened. That helper expects the
 * pre-login screen to finish and the game list to be its next started activity.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LaunchActivity_;
import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.PasswordResetActivity_;
import nl.taltaro.tweevoortwaalf.activities.utils.TutorialActivity_;
import nl.taltaro.tweevoortwaalf.data.services.FriendService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs as a new user runs them: register, e-mail login, password reset, Facebook login,
 * and what the screens do with a broken session or a force-update answer.
 */
public class LoginTest extends AppTestCase {

    @Test
    public void registerWithAvatarLogsInAndOpensTheGameList() throws Exception {
        // preLogin() has already taken the tutorial intent off the queue, so next() gets the
        // register screen.
        PreLoginActivity pre_login = preLogin();
        click(pre_login, R.id.registerEmailBtn);
        Activity register = next(pre_login);
        assertEquals(RegisterEmailActivity_.class, register.getClass());

        // The avatar: "pick a photo", then the system's picker answers with a small image.
        click(register, R.id.avatar_linearlayout);
        // The dialog item at index 1 is the photo picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 40 by 30 red PNG in the cache dir stands for the picked image, and the picker result
        // carries it as a file Uri.
        File image = new File(mContext.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the file is complete before the result is
        // delivered.
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Receiving the image opens a progress dialog; it is kept in a final local so the lambda
        // waits on that same dialog.
        final android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        await(() -> !loading.isShowing());

        // Fields are set directly with setText, so no key events reach the screen.
        type(register, R.id.email, "gerda@example.nl");
        type(register, R.id.nickname, "Gerda");
        type(register, R.id.password, PASSWORD);
        type(register, R.id.password2, PASSWORD);
        click(register, R.id.registerBtn);
        // A successful registration closes the screen by itself.
        await(register::isFinishing);

        // The pre-login screen logs the new account in through the e-mail login screen.
        returnResult(register, pre_login);
        Activity login = next(pre_login);
        assertEquals(EmailLoginActivity_.class, login.getClass());
        // The login screen logs in without any input and then closes.
        await(login::isFinishing);
        returnResult(login, pre_login);
        assertGameListOpened(pre_login);

        User user = LoginService_.getInstance_(mContext).getUser();
        assertEquals("Gerda", user.nickname);
        // The avatar URL the server returned is fetched over HTTP, so the check covers what the
        // server stores.
        byte[] avatar = new OkHttpClient().newCall(new Request.Builder().url(user.avatar).build()).execute().body().bytes();
        // Java bytes are signed, so each is masked with 0xFF before the shift; the first two bytes
        // are compared as one big-endian 16-bit value.
        assertEquals(0xFFD8, ((avatar[0] & 0xFF) << 8) | (avatar[1] & 0xFF));
    }

    @Test
    public void registerNamesEachMissingFieldAndATakenEmail() throws Exception {
        // An existing account makes its e-mail taken for the form below.
        register("Bert");
        Activity register = launch(RegisterEmailActivity_.intent(mContext).get());
        // Each click with an empty or wrong field yields exactly one alert, checked in the order
        // email, nickname, password, repeat, match.
        click(register, R.id.registerBtn);
        assertEquals(mContext.getString(R.string.error_email_missing), message());
        type(register, R.id.email, email("Bert"));
        click(register, R.id.registerBtn);
        assertEquals(mContext.getString(R.string.error_nickname_missing), message());
        // A different nickname leaves the e-mail as the only clash.
        type(register, R.id.nickname, "Bertus");
        click(register, R.id.registerBtn);
        assertEquals(mContext.getString(R.string.error_password_missing), message());
        type(register, R.id.password, PASSWORD);
        click(register, R.id.registerBtn);
        assertEquals(mContext.getString(R.string.error_password_missing_repeat), message());
        type(register, R.id.password2, "anders");
        click(register, R.id.registerBtn);
        assertEquals(mContext.getString(R.string.error_password_not_matching), message());
        type(register, R.id.password2, PASSWORD);
        click(register, R.id.registerBtn);
        // The server's reason follows the app's error text after a blank line.
        assertEquals(mContext.getString(R.string.error_create_user) + "\n\nHet e-mailadres bert@example.nl is al in gebruik.", message());
        // A failed registration keeps the form open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void emailLoginNamesMissingFieldsAndAWrongPassword() throws Exception {
        // The account exists but is not logged in.
        register("Carla");
        PreLoginActivity pre_login = preLogin();
        click(pre_login, R.id.loginEmailBtn);
        Activity login = next(pre_login);
        click(login, R.id.loginButton);
        assertEquals(mContext.getString(R.string.error_email_missing), message());
        type(login, R.id.email, email("Carla"));
        click(login, R.id.loginButton);
        assertEquals(mContext.getString(R.string.error_password_missing), message());
        type(login, R.id.password, "fout");
        click(login, R.id.loginButton);
        // Here the server's message is shown as is, with no app text before it.
        assertEquals("Onbekend e-mailadres of onjuist wachtwoord.", message());
        assertFalse(LoginService_.getInstance_(mContext).isLoggedIn());

        type(login, R.id.password, PASSWORD);
        click(login, R.id.loginButton);
        await(login::isFinishing);
        returnResult(login, pre_login);
        assertGameListOpened(pre_login);
        assertEquals("Carla", LoginService_.getInstance_(mContext).getUser().nickname);

        // An account whose credentials encode to a '+' is let in by the server too.
        registerAndLogin("Carla~");
        // A friends request runs under the new session, and the second value its callback receives
        // must be null.
        assertNull(call((Callback<Object[]> cb) -> FriendService_.getInstance_(mContext).getFriends(mContext, cb))[1]);
    }

    @Test
    public void passwordResetReturnsTheEmailToTheLoginScreen() throws Exception {
        register("Dirk");
        Activity login = launch(EmailLoginActivity_.intent(mContext).get());
        click(login, R.id.passwordForgottenBtn);
        Activity reset = next(login);
        assertEquals(PasswordResetActivity_.class, reset.getClass());
        // An empty e-mail is rejected before any request is made.
        click(reset, R.id.request);
        assertEquals(mContext.getString(R.string.error_email_missing), message());
        type(reset, R.id.email, "onbekend@example.nl");
        click(reset, R.id.request);
        // The server's reason again follows the app's text after a blank line, and the reset
        // screen stays open.
        assertEquals(mContext.getString(R.string.error_password_reset)
                + "\n\nEr is geen account met het e-mailadres onbekend@example.nl.", message());
        assertFalse(reset.isFinishing());

        type(reset, R.id.email, email("Dirk"));
        click(reset, R.id.request);
        assertEquals(mContext.getString(R.string.dialog_password_reset_success), message());
        // The server saw exactly one reset, for this account's e-mail.
        assertEquals(Collections.singletonList(email("Dirk")), mServer.getPasswordResets());
        // The reset result hands the e-mail back; the login screen fills it in and moves focus to
        // the password.
        returnResult(reset, login);
        assertEquals(email("Dirk"), ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertTrue(login.findViewById(R.id.password).hasFocus());
    }

    @Test
    public void facebookLoginAsksANicknameOnlyTheFirstTime() throws Exception {
        PreLoginActivity pre_login = preLogin();
        click(pre_login, R.id.buttonLoginFacebook);
        // The server answers 4019: the nickname screen opens.
        Activity nickname = next(pre_login);
        assertEquals(FacebookLoginActivity_.class, nickname.getClass());
        // An empty nickname is rejected on the nickname screen too.
        click(nickname, R.id.buttonConfirm);
        assertEquals(mContext.getString(R.string.error_nickname_missing), message());
        type(nickname, R.id.editTextNickname, "Eva");
        click(nickname, R.id.buttonConfirm);
        // Confirming a nickname finishes the login and closes the screen.
        await(nickname::isFinishing);
        returnResult(nickname, pre_login);
        assertGameListOpened(pre_login);
        LoginService login_service = LoginService_.getInstance_(mContext);
        // The session is marked as a Facebook one.
        assertTrue(login_service.getSession().isFacebookSession());
        assertEquals("Eva", login_service.getUser().nickname);

        // The server knows the account now: the next login needs no nickname.
        login_service.logout();
        // A fresh pre-login screen is launched directly, without preLogin(), so its tutorial
        // intent is not checked.
        PreLoginActivity again = launch(PreLoginActivity_.intent(mContext).get());
        click(again, R.id.buttonLoginFacebook);
        // This time no nickname screen opens; the pre-login screen finishes on its own.
        await(again::isFinishing);
        assertGameListOpened(again);
        assertEquals("Eva", login_service.getUser().nickname);
    }

    @Test
    public void brokenSessionLogsOutAndForceUpdateOffersTheStore() throws Exception {
        registerAndLogin("Frits");
        // The server forgets the account: the game list's requests answer 2002.
        mServer.reset();
        Activity list = launch(GameListActivity_.intent(mContext).get());
        // message() dismisses the session alert, after which the app is logged out and the list
        // closes.
        assertEquals(mContext.getString(R.string.error_session_invalid), message());
        assertFalse(LoginService_.getInstance_(mContext).isLoggedIn());
        assertTrue(list.isFinishing());
        // The list goes to the launch screen, which in turn opens pre-login.
        Activity launch = next(list);
        assertEquals(LaunchActivity_.class, launch.getClass());
        assertEquals(PreLoginActivity_.class, next(launch).getClass());

        // The same nickname can register again because the server no longer knows it.
        registerAndLogin("Frits");
        mServer.setMinimumApiVersion("3.0");
        list = launch(GameListActivity_.intent(mContext).get());
        // Pressing the force-update alert's positive button opens the store.
        assertEquals(mContext.getString(R.string.error_force_update), message());
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names this app's package.
        assertEquals("market://details?id=" + mContext.getPackageName(), store.getDataString());
        // Then the app offers to log out.
        assertEquals(mContext.getString(R.string.dialog_confirm_logout), message());
        // message() pressed the logout confirmation's positive button, so the app is logged out.
        assertFalse(LoginService_.getInstance_(mContext).isLoggedIn());
    }

    /**
     * The pre-login screen of a first start; the tutorial it opens is left unopened.
     */
    private PreLoginActivity preLogin() throws Exception {
        // A first start opens the tutorial; taking its intent here leaves later checks of the next
        // started activity to see the next screen.
        PreLoginActivity pre_login = launch(PreLoginActivity_.intent(mContext).get());
        assertEquals(TutorialActivity_.class.getName(), shadowOf(pre_login).getNextStartedActivity().getComponent().getClassName());
        return pre_login;
    }

    private void assertGameListOpened(Activity preLogin) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // screen sees a later start.
        assertTrue(preLogin.isFinishing());
        assertEquals(GameListActivity_.class.getName(), shadowOf(preLogin).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits for an alert, presses its first button and returns its message.
     */
    private static String message() throws Exception {
        // ProgressDialog is an AlertDialog too, so the wait skips it and takes the first real
        // alert that is showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // performClick returns true only if the button ran a click listener.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // The wait also ends when a newer alert replaces this one, as when force update leads on
        // to the logout question.
        await(() -> !dialog.isShowing() || ShadowAlertDialog.getLatestAlertDialog() != dialog);
        return message;
    }
}
