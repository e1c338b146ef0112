package nl.obrorex.services;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the push notification service: it keeps the tags, the device alias and the
 * on/off switch, and "registers" them by writing the registration to the log (tag
 * PushNotificationManager). No push server is contacted; a received push reaches the app as the
 * local broadcast PushNotificationIntent.getAction(context) with its extras.
 */
public class PushNotificationManager {
    private static final String TAG = "PushNotificationManager";
    private static PushNotificationManager sShared;

    private Context mContext;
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
    }

    /**
     * Sends the current tags, alias and switch as the device's registration.
     */
    public void updateRegistration() {
        Log.i(TAG, "registration project=" + mProjectId + " enabled=" + mReceivingEnabled + " alias=" + mDeviceAlias + " tags=" + mTags);
    }
}
