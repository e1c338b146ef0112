package nl.obrorex.services;

import android.content.Context;
import android.content.Intent;

/**
 * Part of the push service stand-in (see README and PushNotificationManager): a received push as
 * it reaches the app, the local broadcast getAction(context) whose extras are the push's data.
 */
public class PushNotificationIntent {

    private final Intent mIntent;

    public PushNotificationIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * The action of the local broadcast that carries each push: the package name + ".PUSH".
     */
    public static String getAction(Context context) {
        return context.getPackageName() + ".PUSH";
    }

    public String getPushNotificationStringExtra(String key) {
        return mIntent.getStringExtra(key);
    }
}
