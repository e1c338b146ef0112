/*
 * Subclass wiring for SettingsActivity. Before the base onCreate it builds a Preferences_ wrapper,
 * takes the remote configuration and analytics service instances, and registers a local receiver
 * for request failures. Setting activity_settings triggers onViewChanged, which looks up the
 * settings list fragment in the support fragment manager and then calls initialize. Failure
 * broadcasts go to the inherited onRequestFailed until onDestroy unregisters the receiver. The
 * nested builder creates the start intent and routes the result.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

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
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.fragments.other.SettingsListFragment;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete settings activity. The settings list fragment comes from the layout; it is looked up
 * once the content view is set, after its own views are bound.
 */
public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching local broadcast, with its intent, to the inherited onRequestFailed.
     */
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsActivity_.this.onRequestFailed(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration in init_ attaches to it; the
        // displaced notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_settings);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A new Preferences_ object is built for each activity instance, whereas the two services
        // come from getInstance_.
        mPreferences = new Preferences_(this);
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(this);
        mComScoreService = ComScoreService_.getInstance_(this);
        // LoginActivity's @Receiver: server failures (session invalid, forced update) reach
        // onRequestFailed from here until onDestroy.
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
        // Because this runs inside init_, the receiver is registered before super.onCreate, so
        // failures broadcast while the base onCreate runs are already handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, undoing the registration made in init_.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        // Searches the support fragment manager by id. It returns null when no fragment with that
        // id has been added.
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initialize runs only after the fragment field is assigned, so it may use
        // mSettingsListFragment. If the lookup found nothing, that field is null.
        mSettingsListFragment = ((SettingsListFragment) findSupportFragmentById(R.id.fragment_settings_list));
        initialize();
    }

    /**
     * The overloads differ only in the result target: a plain context, or a platform or support
     * fragment whose host activity supplies the context.
     */
    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingsActivity_.IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then an Activity context. A plain
         * context only starts the activity, dropping requestCode, and the support-fragment call
         * omits lastOptions.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
