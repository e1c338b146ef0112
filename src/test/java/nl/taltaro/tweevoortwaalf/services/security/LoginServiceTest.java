package nl.taltaro.tweevoortwaalf.services.security;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.activities.login.FacebookLoginActivity_;
import nl.taltaro.tweevoortwaalf.data.services.UserService;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import standin.gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs in against the stand-in game server, started in-process at the port the app uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private GameServer mServer;
    private LoginService mLoginService;

    @Before
    public void setUp() throws Exception {
        mServer = GameServer.start(GameServer.PORT);
        mLoginService = LoginService_.getInstance_(mContext);
        // The singleton and its database outlive a test.
        mLoginService.logout();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void emailLoginKeepsSessionUntilLogout() throws Exception {
        final UserService users = UserService_.getInstance_(mContext);
        assertNull(call((Callback<Void> cb) -> users.register(mContext, "piet@example.nl", "geheim", "Piet", null, cb))[1]);

        Throwable wrong = (Throwable) call((Callback<Session> cb) -> mLoginService.loginEmail(mContext, null, "piet@example.nl", "fout", cb))[1];
        assertEquals("Onbekend e-mailadres of onjuist wachtwoord.", wrong.getMessage());
        assertFalse(mLoginService.isLoggedIn());

        Session session = (Session) call((Callback<Session> cb) -> mLoginService.loginEmail(mContext, null, "piet@example.nl", "geheim", cb))[0];
        assertTrue(mLoginService.isLoggedIn());
        assertEquals("piet@example.nl", mLoginService.getSession().getLoginUser());
        assertEquals(session.getLoginSecret(), mLoginService.getSession().getLoginSecret());
        assertEquals("Piet", mLoginService.getUser().nickname);

        // A new password: the stored credentials follow, so the next authorized call still passes.
        assertNull(call((Callback<Void> cb) -> users.editProfile(mContext, "piet@example.nl", "nieuw", null, cb))[1]);
        assertEquals(Crypto.sHashPassword("nieuw"), mLoginService.getSession().getLoginSecret());
        assertNull(call((Callback<Object[]> cb) -> users.search(mContext, "Pi", cb))[1]);

        mLoginService.logout();
        assertFalse(mLoginService.isLoggedIn());
        assertNull(mLoginService.getUser());
    }

    @Test
    public void facebookLoginAsksForNicknameFirst() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLoginService.loginFacebook(activity, null, null);
        // The server answers 4019: the nickname screen opens instead of a callback.
        ShadowActivity.IntentForResult nickname_screen = null;
        for (int i = 0; i < 1000 && nickname_screen == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            nickname_screen = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(FacebookLoginActivity_.class.getName(), nickname_screen.intent.getComponent().getClassName());
        assertEquals(ActivityResult.FACEBOOK_USERNAME.ordinal(), nickname_screen.requestCode);
        assertFalse(mLoginService.isLoggedIn());

        Session session = (Session) call((Callback<Session> cb) -> mLoginService.loginFacebook(activity, null, "Klaas", cb))[0];
        assertTrue(session.isFacebookSession());
        assertEquals("Klaas", mLoginService.getUser().nickname);

        // The server knows the account now: a new login needs no nickname.
        mLoginService.logout();
        assertTrue(call((Callback<Session> cb) -> mLoginService.loginFacebook(activity, null, cb))[0] != null);
        assertTrue(mLoginService.isLoggedIn());
    }

    private interface Call<T> {
        void run(Callback<T> callback);
    }

    /**
     * Runs the call and waits for its callback, running the main looper meanwhile; returns
     * {result, failure}.
     */
    private static <T> Object[] call(Call<T> call) throws InterruptedException {
        final Object[] outcome = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        call.run(new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome[0] = result;
                done.countDown();
            }

            @Override
            public void onFailure(Throwable caught) {
                outcome[1] = caught;
                done.countDown();
            }
        });
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        return outcome;
    }
}
