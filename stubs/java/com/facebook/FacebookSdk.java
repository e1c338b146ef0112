package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook sign-in service (see README): it keeps the application context for
 * the other stand-in classes; nothing is contacted.
 */
public final class FacebookSdk {
    private static Context sApplicationContext;

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }
}
