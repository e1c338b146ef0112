package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import com.comscore.utils.TransmissionMode;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Stand-in for the comScore analytics SDK (see README): nothing is sent anywhere; each event is
 * written to the log (tag "comScore") with its customer C2 and its labels.
 */
public class comScore {
    private static final String TAG = "comScore";

    private static String sCustomerC2;

    public static synchronized void setAppContext(Context context) {
    }

    public static void allowLiveTransmission(TransmissionMode mode) {
        Log.d(TAG, "live transmission " + mode);
    }

    public static void allowOfflineTransmission(TransmissionMode mode) {
        Log.d(TAG, "offline transmission " + mode);
    }

    public static void setKeepAliveEnabled(boolean enabled) {
        Log.d(TAG, "keep alive " + enabled);
    }

    public static synchronized void setPublisherSecret(String secret) {
    }

    public static synchronized String getCustomerC2() {
        return sCustomerC2;
    }

    public static synchronized void setCustomerC2(String c2) {
        sCustomerC2 = c2;
    }

    public static synchronized void view(HashMap<String, String> labels) {
        Log.i(TAG, "view c2=" + sCustomerC2 + " " + new TreeMap<String, String>(labels));
    }

    public static synchronized void start(HashMap<String, String> labels) {
        Log.i(TAG, "start c2=" + sCustomerC2 + " " + new TreeMap<String, String>(labels));
    }
}
