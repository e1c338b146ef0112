/*
 * Exercises the settings screen row by row and the profile editor, under Robolectric with the test
 * server. The first test opens settings from the game list menu and checks what each row starts or
 * stores: friend management, volume in preferences, push switches in the push registration, the
 * tutorial, web pages from the remote configuration, licences and version, and logout. The second
 * test edits e-mail, password and avatar through the profile form. It then proves against the
 * server that the new credentials work. The helpers find a row by its title, the fragment filling
 * an activity, and the URL its WebView loaded.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity;
import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.activities.login.PreLoginActivity_;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.FriendService_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.fragments.other.TutorialFragment;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;
import nl.taltaro.tweevoortwaalf.views.SettingItemView;
import nl.taltaro.tweevoortwaalf.views.SettingItemView_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings opened from the game list: every row, and the profile.
 */
public class SettingsTest extends AppTestCase {

    @Test
    public void everySettingsRowWorks() throws Exception {
        registerAndLogin("Anna");
        ActivityController<GameListActivity_> games = Robolectric.buildActivity(GameListActivity_.class,
                GameListActivity_.intent(mContext).get()).setup();
        // The terms, FAQ and colophon rows take their URLs from the remote configuration, so it
        // must be loaded before settings opens.
        await(() -> RemoteConfigurationService_.getInstance_(mContext).getConfiguration() != null);
        shadowOf(games.get()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(games.get());

        clickText(settings, R.string.title_manage_friends);
        // Friend management opens the friend list screen, and the mode extra tells it which
        // variant to show.
        assertEquals(FriendListActivity.Mode.MANAGE_FRIENDS, shadowOf(settings).getNextStartedActivity().getSerializableExtra("mode"));

        // Volume: stored when the drag ends.
        SeekBar volume = row(settings, R.string.title_audio_volume).getSeekBar();
        // Progress 100 is the default; a progress of 40 is stored as 0.4, the progress divided by
        // 100.
        assertEquals(100, volume.getProgress());
        volume.setProgress(40);
        // Robolectric does not simulate a drag, so the end-of-drag callback is called by hand;
        // that is when the value is saved.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(0.4f, new Preferences_(mContext).audioVolume().get(), 0.001f);

        // Push on/off and the TV-question push change the registration's switch and tags.
        Switch push = row(settings, R.string.title_push_notifications).getSwitch();
        Switch tv = row(settings, R.string.title_push_notifications_tvquestion).getSwitch();
        // Both switches start on, and the TV-question switch is usable only while push is on.
        assertTrue(push.isChecked() && tv.isChecked() && tv.isEnabled());
        tv.performClick();
        // Each switch change leads to a new registration; turning off the TV-question push drops
        // the tvquestion tag but keeps push enabled for alias 1.
        assertTrue(registration().endsWith("enabled=true alias=1 tags=[default]"));
        assertFalse(new Preferences_(mContext).tvQuestionPushEnabled().get());
        push.performClick();
        assertTrue(registration().endsWith("enabled=false alias=1 tags=[default]"));
        // With push off, the TV-question switch is disabled.
        assertFalse(tv.isEnabled());
        push.performClick();
        tv.performClick();
        assertTrue(registration().endsWith("enabled=true alias=1 tags=[default, tvquestion]"));
        assertTrue(new Preferences_(mContext).tvQuestionPushEnabled().get());

        clickText(settings, R.string.title_tutorial);
        assertEquals(TutorialFragment.class.getName(), shadowOf(settings).getNextStartedActivity().getStringExtra("fragmentClass"));

        // Terms, FAQ and colophon show the pages the server's configuration names.
        clickText(settings, R.string.title_terms_and_conditions);
        // next returns the activity the row started, and url reads what its WebView fragment
        // loaded.
        assertEquals(mServer.getBaseUrl() + "/pages/voorwaarden.html", url(next(settings)));
        clickText(settings, R.string.title_faq);
        assertEquals(mServer.getBaseUrl() + "/pages/faq.html", url(next(settings)));
        clickText(settings, R.string.title_colophon);
        FragmentActivity colophon = next(settings);
        assertEquals(mServer.getBaseUrl() + "/pages/colofon.html", url(colophon));
        shadowOf(colophon).clickMenuItem(R.id.action_licenses);
        // The licences screen lists twelve entries, so adding or removing one from that list
        // changes this count.
        assertEquals(12, ((ListView) content(next(colophon))).getCount());
        shadowOf(colophon).clickMenuItem(R.id.action_version);
        String version = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
        // The version dialog reads like "Versie: 1.0 (12)", then on a new line "Omgeving: "
        // followed by the environment name.
        assertTrue(version, version.matches("Versie: .+ \\(\\d+\\)\\nOmgeving: .+"));

        // Switched off, push stays off after a new start of the app.
        push.performClick();
        // A row built without a mode keeps its layout.
        assertNotNull(SettingItemView_.build(mContext).getButton());
        // Logout after confirmation: back on the game list, the app goes to pre-login.
        clickText(settings, R.string.title_logout);
        confirm();
        // Confirming logout finishes settings and clears the login right away.
        assertTrue(settings.isFinishing());
        assertFalse(LoginService_.getInstance_(mContext).isLoggedIn());
        games.pause().resume();
        // On resume the game list notices the logout and reaches pre-login through one activity in
        // between, hence the two next calls.
        assertEquals(PreLoginActivity_.class, next(next(games.get())).getClass());
        restartApp();
        // Push was switched off just before logout, and the registration logged after restartApp
        // still has it disabled.
        assertTrue(registration().contains(" enabled=false "));
    }

    @Test
    public void changeEmailPasswordAndAvatar() throws Exception {
        registerAndLogin("Anna");
        Activity settings = launch(SettingsActivity_.intent(mContext).get());
        clickText(settings, R.string.title_manage_profile);
        Activity profile = next(settings);
        // The form opens with the logged-in user's e-mail.
        assertEquals("anna@example.nl", text(profile, R.id.email));

        // Passwords that differ give their message.
        ((EditText) profile.findViewById(R.id.email)).setText("anna.de.vries@example.nl");
        ((EditText) profile.findViewById(R.id.password)).setText("nieuw123");
        ((EditText) profile.findViewById(R.id.password2)).setText("nieuw124");
        click(profile, R.id.button_submit);
        // Mismatched passwords stop the submit with an alert dialog that holds the mismatch
        // message.
        assertNotNull(findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                profile.getString(R.string.error_password_not_matching)));
        ((EditText) profile.findViewById(R.id.password2)).setText("nieuw123");

        // The avatar is picked from the gallery.
        click(profile, R.id.avatar_roundedimageview);
        // Item 1 of the avatar dialog is the gallery choice, and it starts a GET_CONTENT pick for
        // a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 40 by 40 JPEG is written to the cache directory and returned as the picked image,
        // so the profile code has a decodable file URI.
        File image = new File(mContext.getCacheDir(), "gekozen.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Waits until the latest dialog is no longer showing before the submit.
        await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());

        click(profile, R.id.button_submit);
        // Success shows a toast and leaves the new e-mail in the form.
        await(() -> profile.getString(R.string.toast_profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anna.de.vries@example.nl", text(profile, R.id.email));
        String avatar = LoginService_.getInstance_(mContext).getUser().avatar;
        // The avatar URL now points into the server's avatars path, so the image was uploaded with
        // the profile.
        assertTrue(avatar, avatar.startsWith(mServer.getBaseUrl() + "/avatars/"));

        // Still logged in; the server now knows the new e-mail and password.
        assertNull(call((Callback<Object[]> cb) -> FriendService_.getInstance_(mContext).getFriends(mContext, cb))[1]);
        // Index 1 of call's result holds the error; a null error means the login with the new
        // e-mail and password succeeded.
        assertNull(call((Callback<Session> cb) -> LoginService_.getInstance_(mContext)
                .loginEmail(mContext, null, "anna.de.vries@example.nl", "nieuw123", cb))[1]);
    }

    /**
     * Walks up from the view showing the title to the enclosing SettingItemView; the title must
     * sit inside such a row.
     */
    private static SettingItemView row(Activity activity, int titleRes) {
        View view = findText(activity.findViewById(R.id.fragment_settings_list), activity.getString(titleRes));
        while (!(view instanceof SettingItemView)) {
            view = (View) view.getParent();
        }
        return (SettingItemView) view;
    }

    private static View content(FragmentActivity activity) {
        // The fragment placed in android.R.id.content fills the screen, and its root view is
        // returned.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private static String url(FragmentActivity activity) {
        // The content view must be a WebView; the result is the last URL it was asked to load.
        return shadowOf((WebView) content(activity)).getLastLoadedUrl();
    }
}
