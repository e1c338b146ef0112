package nl.obrorex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the push notification service: it keeps the tags, the device alias and the
 * on/off switch (the switch in the app's SharedPreferences, as a push service keeps it), and
 * "registers" them by writing the registration to the log (tag PushNotificationManager). No push
 * server is contacted; a received push reaches the app as the local broadcast
 * PushNotificationIntent.getAction(context) with its extras.
 */
public class PushNotificationManager {
    private static final String TAG = "PushNotificationManager";
    private static final String KEY_RECEIVING_ENABLED = "receiving_enabled";
    private static PushNotificationManager sShared;

    private Context mContext;
    private SharedPreferences mPreferences;
    private String mProjectId;
    private final Set<String> mTags = new TreeSet<>();
    private String mDeviceAlias;
    private boolean mReceivingEnabled = true;

    public static synchronized PushNotificationManager shared() {
        if (sShared == null) {
            sShared = new PushNotificationManager();
        }
        return sShared;
    }

    public void initialize(Context context, String gcmProjectId, String pushProjectId, String pushServiceKey) {
        mContext = context.getApplicationContext();
        mProjectId = pushProjectId;
        mPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mReceivingEnabled = mPreferences.getBoolean(KEY_RECEIVING_ENABLED, true);
    }

    public boolean isInitialized() {
        return mContext != null;
    }

    public void addTag(String tag) {
        mTags.add(tag);
    }

    public void removeTag(String tag) {
        mTags.remove(tag);
    }

    public void setDeviceAlias(String alias) {
        mDeviceAlias = alias;
    }

    public boolean isReceivingEnabled() {
        return mReceivingEnabled;
    }

    public void setReceivingEnabled(boolean enabled) {
        mReceivingEnabled = enabled;
        mPreferences.edit().putBoolean(KEY_RECEIVING_ENABLED, enabled).apply();
    }

    /**
     * Sends the current tags, alias and switch as the device's registration.
     */
    public void updateRegistration() {
        Log.i(TAG, "registration project=" + mProjectId + " enabled=" + mReceivingEnabled + " alias=" + mDeviceAlias + " tags=" + mTags);
    }
}
