package com.zalnevex.ratemyapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating in the store once the given number of days has passed since the first launch.
 * "Later" asks again after as many days, "never" stops asking, and so does rating.
 */
public class RateMyApp {

    private static final String sPreferencesName = "ratemyapp";
    private static final String sKeyFirstLaunch = "date_first_launch";
    private static final String sKeyDontShowAgain = "dont_show_again";
    private static final long sDayMillis = 24L * 60L * 60L * 1000L;

    private final SharedPreferences mPreferences;
    private final int mDaysBeforeAlert;

    RateMyApp(Context context, int daysBeforeAlert) {
        mPreferences = context.getSharedPreferences(sPreferencesName, Context.MODE_PRIVATE);
        mDaysBeforeAlert = daysBeforeAlert;
    }

    /**
     * Notes the first launch and shows the rating dialog when it is due. The context must be an
     * activity, since it shows a dialog.
     */
    public void appLaunched(Context context) {
        if (mPreferences.getBoolean(sKeyDontShowAgain, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        long firstLaunch = mPreferences.getLong(sKeyFirstLaunch, 0);
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        mPreferences.edit()
                .putLong(sKeyFirstLaunch, firstLaunch)
                .apply();

        if (now >= firstLaunch + mDaysBeforeAlert * sDayMillis) {
            showRateDialog(context);
        }
    }

    private void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(sKeyDontShowAgain, true).apply();
                        openStore(context);
                    }
                })
                .setNeutralButton(R.string.later_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The days are counted again from now.
                        mPreferences.edit().putLong(sKeyFirstLaunch, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(R.string.never_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(sKeyDontShowAgain, true).apply();
                    }
                })
                .show();
    }

    /**
     * Opens the store app at this app; without a store app, the store's web page.
     */
    private static void openStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.value_store))));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
