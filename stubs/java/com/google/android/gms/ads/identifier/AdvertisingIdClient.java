package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for the Google Play services advertising id (see README): every device answers the
 * same fixed local id, and each request is logged (tag "AdvertisingIdClient").
 */
public class AdvertisingIdClient {
    private static final String sLocalId = "00000000-0000-4000-8000-000000000001";

    /**
     * Blocks in the real service, so it is called off the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Log.d("AdvertisingIdClient", "advertising id " + sLocalId);
        return new Info(sLocalId);
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
