/*
 * Application subclass that records itself as the instance returned by getInstance and creates
 * mPreferences before the base onCreate runs.
 */
package nl.taltaro.tweevoortwaalf;

import nl.taltaro.tweevoortwaalf.data.Preferences_;

public final class Application_
    extends Application
{

    private static Application INSTANCE_;

    public static Application getInstance() {
        return INSTANCE_;
    }

    /**
     * Replaces the shared instance, e.g. in tests; a later onCreate overwrites it again.
     */
    public static void setForTesting(Application application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        mPreferences = new Preferences_(this);
    }

}
