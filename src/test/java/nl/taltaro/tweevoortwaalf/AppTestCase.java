package nl.taltaro.tweevoortwaalf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.services.security.Crypto;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;
import standin.gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in game server, started in-process at the port the app uses.
 * Each test starts like a fresh process: the singletons of the last test are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String PASSWORD = "geheim12";
    private static final String[] SINGLETONS = {
            "nl.taltaro.tweevoortwaalf.services.facebook.FacebookService_",
            "nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_",
            "nl.taltaro.tweevoortwaalf.services.security.SessionStorageImpl_",
            "nl.taltaro.tweevoortwaalf.services.security.SessionContext_",
            "nl.taltaro.tweevoortwaalf.services.security.LoginService_",
            "nl.taltaro.tweevoortwaalf.data.services.FriendService_",
            "nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_",
            "nl.taltaro.tweevoortwaalf.data.services.GameService_",
            "nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_",
            "nl.taltaro.tweevoortwaalf.data.services.RankingService_",
            "nl.taltaro.tweevoortwaalf.data.services.UserService_",
            "nl.obrorex.comscore.services.ComScoreService_",
            "nl.obrorex.comscore.services.NpoComScoreService_",
    };

    protected final Context mContext = RuntimeEnvironment.getApplication();
    protected GameServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = GameServer.start(GameServer.PORT);
    }

    @After
    public void stopServerAndSingletons() throws Exception {
        mServer.stop();
        dropSingletons();
    }

    /**
     * Starts the app again as a new process would: the singletons dropped, the application created.
     */
    protected void restartApp() throws Exception {
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            setStatic(Class.forName(name), "instance_", null);
        }
        setStatic(nl.obrorex.services.PushNotificationManager.class, "sShared", null);
        setStatic(nl.taltaro.tweevoortwaalf.data.configuration.LocalConfigurationProvider.class, "sConfiguration", null);
        // Its receivers are the activities of the last test, never destroyed.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        AccessToken.setCurrentAccessToken(null);
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((OrmLiteSqliteOpenHelper) helper.get(null)).close();
        }
        setStatic(OpenHelperManager.class, "helper", null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The push registration logged last by the push stand-in. */
    protected static String registration() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushNotificationManager");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Runs the main looper for half a second, so that answers still under way reach the app.
     */
    protected static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs an asynchronous call of the app and waits for its callback; returns {result, failure}.
     */
    protected static <T> Object[] call(AsyncCall<T> call) throws Exception {
        final Object[] outcome = new Object[3];
        call.run(new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome[0] = result;
                outcome[2] = true;
            }

            @Override
            public void onFailure(Throwable caught) {
                outcome[1] = caught;
                outcome[2] = true;
            }
        });
        await(() -> outcome[2] != null);
        return outcome;
    }

    protected interface AsyncCall<T> {
        void run(Callback<T> callback);
    }

    /**
     * Registers an e-mail account through the app's UserService; its e-mail is nickname@example.nl.
     */
    protected void register(String nickname) throws Exception {
        assertEquals(null, call((Callback<Void> cb) -> UserService_.getInstance_(mContext)
                .register(mContext, email(nickname), PASSWORD, nickname, null, cb))[1]);
    }

    /**
     * Registers an account and logs the app in with it, as the login screens do.
     */
    protected void registerAndLogin(String nickname) throws Exception {
        register(nickname);
        assertEquals(null, call((Callback<Session> cb) -> LoginService_.getInstance_(mContext)
                .loginEmail(mContext, null, email(nickname), PASSWORD, cb))[1]);
    }

    protected static String email(String nickname) {
        return nickname.toLowerCase() + "@example.nl";
    }

    /**
     * Sends a request to the server as another player (an e-mail account), beside the app.
     */
    protected JSONObject post(String nickname, String path, String... params) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        String credentials = email(nickname) + ":" + Crypto.sHashPassword(PASSWORD);
        Request request = new Request.Builder().url(mServer.getBaseUrl() + "/api" + path)
                .addHeader("X-Api-Version", "2.0")
                .addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP))
                .post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /**
     * Starts an activity of the app as the system would, from its intent.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the activity that the given one started last (waiting for it), and returns it.
     */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        shadowOf(from).getNextStartedActivity();
        return launch(started[0]);
    }

    /**
     * Hands the result of a finished child activity to the activity that started it for a result.
     */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the shown view of the activity's window that has this text.
     */
    protected static void clickText(Activity activity, int textRes) {
        View view = findText(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first shown text view under root with this text, or null.
     */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the alert dialog shown last.
     */
    protected static void confirm() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the text view with this id under parent.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
