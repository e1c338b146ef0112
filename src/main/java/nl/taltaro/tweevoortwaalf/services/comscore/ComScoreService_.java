/*
 * Lazily created singleton that supplies ComScoreService's dependencies. The first getInstance_
 * call builds it with the application context, sets the library service and the root context, then
 * runs onAfterInject. Later calls return the same instance and ignore the context they pass.
 */
package nl.taltaro.tweevoortwaalf.services.comscore;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComScoreService_
    extends ComScoreService
{

    private static ComScoreService_ instance_;
    private Context context_;

    private ComScoreService_(Context context) {
        context_ = context;
    }

    public static ComScoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current notifier stops construction from registering with whatever view
            // notifier the caller has active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the static instance does not keep the caller's
            // activity alive.
            instance_ = new ComScoreService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mService = nl.obrorex.comscore.services.ComScoreService_.getInstance_(context_);
        mRootContext = context_;
        onAfterInject();
    }

}
