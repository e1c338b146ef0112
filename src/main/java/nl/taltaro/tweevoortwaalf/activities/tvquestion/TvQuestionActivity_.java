/*
 * Subclass wiring for TvQuestionActivity. Before the base onCreate runs, it installs its own
 * view-change notifier, injects the TV-question service and adds the request-failure action to a
 * local broadcast filter. After the base onCreate, it registers the failure receiver, restores the
 * previous notifier and sets the layout, which triggers that notifier. Failure broadcasts go to
 * the inherited onRequestFailed until onDestroy unregisters the receiver. The nested builder
 * creates the start intent and chooses which component receives the result.
 */
package nl.taltaro.tweevoortwaalf.activities.tvquestion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of TvQuestionActivity: injects the TV-question service, sets the layout
 * that holds the fragment frame, and registers the inherited failure receiver. Start it through
 * intent().
 */
public final class TvQuestionActivity_ extends TvQuestionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every broadcast matching intentFilter1_ to the inherited onRequestFailed, passing
     * the received intent. It is active only between its registration in onCreate and its removal
     * in onDestroy.
     */
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TvQuestionActivity_.this.onRequestFailed(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier and returns the one it
        // displaced. That way the listener registration in init_ attaches to this activity's own
        // notifier, and the old one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so failure broadcasts sent while the base onCreate runs
        // are not delivered here. The filter already holds its action because init_ ran first.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_tvquestion);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mTvQuestionService = TvQuestionService_.getInstance_(this);
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate so the
        // receiver stays with the activity's lifetime.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the base call, so listeners run once
        // the new views exist. The only listener registered in this class is the activity itself.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The three intent overloads differ only in where the result goes: a plain context, or a
     * platform or support fragment whose host activity supplies the context.
     */
    public static TvQuestionActivity_.IntentBuilder_ intent(Context context) {
        return new TvQuestionActivity_.IntentBuilder_(context);
    }

    public static TvQuestionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new TvQuestionActivity_.IntentBuilder_(fragment);
    }

    public static TvQuestionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new TvQuestionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TvQuestionActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TvQuestionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), TvQuestionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TvQuestionActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the result target in a fixed order: support fragment, then platform fragment, then
         * an Activity context. With any other context, the activity is only started, so
         * requestCode is dropped and no result comes back. The support-fragment path does not pass
         * lastOptions.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
