package nl.taltaro.tweevoortwaalf.services.facebook;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacebookService_
    extends FacebookService
{

    private Context context_;
    private static FacebookService_ instance_;

    private FacebookService_(Context context) {
        context_ = context;
    }

    public static FacebookService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FacebookService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
