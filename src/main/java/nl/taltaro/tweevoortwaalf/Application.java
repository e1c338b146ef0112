/*
 * Runs once when the app process starts. It forces the Dutch locale, reads the local
 * configuration, and uses its ids and key to set up the shared push notification manager. It then
 * adds topic tags, one of them only when the user's TV question preference is on, and updates the
 * registration. Facebook SDK setup comes last.
 */
package nl.taltaro.tweevoortwaalf;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;

import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfiguration;
import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfigurationProvider;
import nl.obrorex.codex.localization.LocalizationUtils;
import nl.obrorex.services.PushNotificationManager;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class Application extends MultiDexApplication {

    /**
     * Injected by AndroidAnnotations through the generated Preferences_ class; onCreate reads it,
     * so it must be filled in by then.
     */
    @Pref
    protected Preferences_ mPreferences;

    public static final String GOOGLE_AD_ID_KEY = "GOOGLE_AD_ID";


    @Override
    public void onCreate() {
        super.onCreate();

        LocalizationUtils.setLocale(this, "nl", "NL");

        // Supplies the push project ids and service key used just below.
        LocalConfiguration configuration = LocalConfigurationProvider.getConfiguration(getApplicationContext());

        PushNotificationManager push_notification_manager = PushNotificationManager.shared();
        push_notification_manager.initialize(getApplicationContext(), configuration.getGcmProjectId(), configuration.getPushProjectId(), configuration.getPushServiceKey());
        push_notification_manager.addTag(getString(R.string.push_tag_default));

        // The TV question tag depends on a stored preference, so a change to that setting only
        // reaches registration on the next app start or another registration update.
        if (mPreferences.tvQuestionPushEnabled().get()) {
            push_notification_manager.addTag(getString(R.string.push_tag_tvquestion));
        }

        // Called after every tag has been added, so the single update carries the full tag set.
        push_notification_manager.updateRegistration();

        FacebookSdk.sdkInitialize(getApplicationContext());

    }

}
