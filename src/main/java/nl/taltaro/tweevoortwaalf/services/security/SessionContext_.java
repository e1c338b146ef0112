/*
 * Lazily builds a single SessionContext subclass bound to the application context and returns that
 * same object on later calls. init_ fills its session storage with the SessionStorageImpl_
 * singleton and sets its context. The view notifier is cleared during construction and restored
 * afterward.
 */
package nl.taltaro.tweevoortwaalf.services.security;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionContext_
    extends SessionContext
{

    private Context context_;
    private static SessionContext_ instance_;

    private SessionContext_(Context context) {
        context_ = context;
    }

    @SuppressWarnings("unchecked")
    public static SessionContext_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionContext_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mSessionStorage = SessionStorageImpl_.getInstance_(context_);
        mContext = context_;
    }

}
