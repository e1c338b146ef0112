package com.zalnevex.ratemyapp;

import android.content.Context;

/**
 * Sets up a RateMyApp prompt.
 */
public class RateMyAppBuilder {

    private int mDaysBeforeAlert = 3;

    /**
     * Days between the first launch and the first prompt.
     */
    public RateMyAppBuilder setDaysBeforeAlert(int days) {
        mDaysBeforeAlert = days;
        return this;
    }

    public RateMyApp build(Context context) {
        return new RateMyApp(context, mDaysBeforeAlert);
    }
}
