/*
 * Singleton that builds analytics events with this app's configuration. After injection it writes
 * the installed version name into the shared label map. Each event call first makes sure a
 * non-blank advertising-ID label is present, then hands off to the library's service with that
 * configuration. The ID comes from GoogleAdIdGetter, which returns a cached value and starts a
 * background fetch when none is cached.
 */
package nl.taltaro.tweevoortwaalf.services.comscore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import nl.obrorex.comscore.event.ComScoreEventBuilder;
import nl.obrorex.comscore.event.ComScoreEventType;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class ComScoreService {

    private static final Logger sLogger = LoggerFactory.getLogger(ComScoreService.class);

    @Bean
    protected nl.obrorex.comscore.services.ComScoreService mService;

    @RootContext
    protected Context mRootContext;

    /**
     * Its getLabels returns the static map in ComScoreConfiguration, so changes made here are
     * global.
     */
    private nl.obrorex.comscore.data.ComScoreConfiguration mConfiguration = new ComScoreConfiguration();

    @AfterInject
    protected void onAfterInject() {
        try {
            // Flag 0 requests no extra package details; only versionName is read.
            PackageInfo packageInfo = mRootContext.getPackageManager().getPackageInfo(mRootContext.getPackageName(), 0);

            String versionName = packageInfo.versionName;
            // If the lookup fails, the label keeps the value set in ComScoreConfiguration.
            mConfiguration.getLabels().put("pom_appver", versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ComScoreEventBuilder event(ComScoreEventType type) {
        // Runs on every event, so an ID that was empty earlier is tried again. Example: the first
        // event stores "" and starts a fetch. A later event finds the blank value, reads the cache
        // again and stores the hashed ID if it has been saved by then.
        ensureIdfaLabelAdded();
        return mService.event(mConfiguration, type);
    }

    private void ensureIdfaLabelAdded() {
        // get advertising ID
        if (!mConfiguration.getLabels().containsKey("nb_idfa") ||
                TextUtils.isEmpty(mConfiguration.getLabels().get("nb_idfa").trim())) {
            // Only a missing or whitespace-only value is replaced; a non-blank ID, once stored, is
            // kept for the life of the map.
            mConfiguration.getLabels().put("nb_idfa", getGoogleAdID());
        }
    }

    private String getGoogleAdID() {
        // A new getter is made on each call; the listener only logs when the background fetch
        // fails.
        GoogleAdIdGetter googleAdIdGetter = new GoogleAdIdGetter(mRootContext, new DeviceIdListener() {
            @Override
            public void onDeviceIdNotAvailable(Exception e) {
                e.printStackTrace();
                sLogger.debug("unique device identifier is not available");
            }
        });
        // Stays empty if the getter throws, so the caller stores "" and retries on its next event.
        String googleAdID = "";
        try {
            googleAdID = googleAdIdGetter.getGoogleAdID();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        return googleAdID;
    }

}
