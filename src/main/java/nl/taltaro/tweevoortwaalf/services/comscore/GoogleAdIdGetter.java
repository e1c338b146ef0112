/*
 * Provides a shortened, hashed advertising ID, cached in the default shared preferences.
 * getGoogleAdID returns the cached value at once; when nothing is cached it starts
 * GetGoogleAdIdAsync and returns the empty string. The task fetches the ID from Google Play
 * services on a background thread, MD5-hashes it, keeps the first 16 hex characters and saves them
 * under GOOGLE_AD_ID for later calls. Fetch failures go to the optional DeviceIdListener.
 */
package nl.taltaro.tweevoortwaalf.services.comscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleAdIdGetter {

    private static final Logger sLogger = LoggerFactory.getLogger(GoogleAdIdGetter.class);

    private DeviceIdListener mListener;

    private SharedPreferences mSharedPreferences;

    public Context mContext;

    /**
     * Written by the background task; stays null until a fetch succeeds.
     */
    public AdvertisingIdClient.Info googleAdInfo;

    /**
     * With this constructor there is no listener, so fetch failures are not reported.
     */
    public GoogleAdIdGetter(Context context) {
        this.mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public GoogleAdIdGetter(Context context, DeviceIdListener listener) {
        this.mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mListener = listener;
    }

    public String getGoogleAdID() throws GooglePlayServicesNotAvailableException {
        // "" serves both as the default and as the "not cached" marker.
        String googleAdID = mSharedPreferences.getString("GOOGLE_AD_ID", "");
        if (googleAdID.equals("")) {
            /** async task to fetch google ad id. */
            updateIdentifier();
            // the fetched ID is stored and returned by later calls
        }
        // Returns the value read before the fetch, not the task's result, so the first call on an
        // empty cache returns "" even if the fetch later succeeds.
        return googleAdID;
    }

    public void updateIdentifier() {

        GetGoogleAdIdAsync getGoogleAdIdAsync = new GetGoogleAdIdAsync(mListener);
        // Each call starts a new task, so calls made before the cache is written each begin their
        // own fetch.
        getGoogleAdIdAsync.execute();
    }

    private class GetGoogleAdIdAsync extends AsyncTask<Void, Void, String> {

        /**
         * Starts empty, so a failed fetch logs and returns "".
         */
        private String googleAdId = "";
        private DeviceIdListener listener;

        GetGoogleAdIdAsync(DeviceIdListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // getAdvertisingIdInfo blocks, which is why it is called in doInBackground.
                googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                googleAdId = googleAdInfo.getId();
                googleAdId = md5(googleAdId);
                // The MD5 of the ID is 16 bytes, written as 32 hex characters; keeping 16
                // characters keeps the first 8 bytes.
                googleAdId = googleAdId.substring(0, 16);

                // Only a non-empty result is cached, so an empty one leaves later calls fetching
                // again.
                if (!TextUtils.isEmpty(googleAdId)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("GOOGLE_AD_ID", googleAdId);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next getString already sees the ID.
                    editor.apply();
                }

            } catch (IOException | GooglePlayServicesNotAvailableException
                    | GooglePlayServicesRepairableException e) {
                // Only IOException and the two Play services exceptions are caught and reported;
                // any other exception escapes the task.
                if (listener != null) {
                    listener.onDeviceIdNotAvailable(e);
                }
            }

            sLogger.debug("GoogleAdId: {}", googleAdId);

            return googleAdId;
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or ""
     * when MD5 is not available.
     */
    public String md5(String s) {

        String digest = "";

        try
        {
            // create MD5 Hash
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte[] messageDigest = m.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte aMd5Bytes : messageDigest) {
                // Masking with 0xFF maps a signed byte to 0–255. For example, byte -1 becomes 255,
                // giving "ff", and byte 10 gives "a", which the loop below pads to "0a", so every
                // byte adds two characters.
                String h = Integer.toHexString(0xFF & aMd5Bytes);

                while (h.length() < 2)
                    h = "0" + h;

                hexString.append(h);
            }

            digest = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return digest;
    }

}
