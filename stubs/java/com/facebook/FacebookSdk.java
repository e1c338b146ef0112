package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook sign-in service (see README): nothing is contacted, so initializing
 * only logs.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
