/*
 * Completes the screen shown before login. onCreate fills in the preferences and the login and
 * FacebookService_ services, runs the base onCreate, and then sets the layout. Setting the layout
 * wires the three buttons to the base class's login and register handlers and then calls
 * onAfterViews. Login outcomes are posted to the main thread before the base handlers run.
 * IntentBuilder_ adds no extras and only decides how the activity is started.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete pre-login activity: injects the preferences and services, wires the three buttons and
 * posts the login outcome to the main thread.
 */
public final class PreLoginActivity_
    extends PreLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; setContentView notifies it, and it then calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so everything posted here runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current for the registration in init_; the previous one is restored
        // once the base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pre_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A new Preferences_ object is made for each activity instance, while the services come
        // from their getInstance_ factories.
        mPreferences = new Preferences_(this);
        mLoginService = LoginService_.getInstance_(this);
        // Everything here is assigned before super.onCreate, so the base onCreate can already use
        // it.
        mFacebookService = FacebookService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the content is set, so the buttons are looked up in the new
     * layout.
     */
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
    public void onViewChanged(HasViews hasViews) {
        {
            // Each button gets a listener only if it exists in the layout; a missing id is
            // skipped.
            View view = hasViews.findViewById(R.id.buttonLoginFacebook);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickLoginFacebook();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.loginEmailBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickLoginEmail();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.registerEmailBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickRegisterEmail();
                    }

                });
            }
        }
        // Runs after all three listeners are attached.
        onAfterViews();
    }

    /**
     * Posts even when already on the main thread, so the base handler runs in a later message.
     */
    @Override
    public void onLoginSuccess() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PreLoginActivity_.super.onLoginSuccess();
            }

        });
    }

    @Override
    public void onLoginFailure(final Throwable caught) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PreLoginActivity_.super.onLoginFailure(caught);
            }

        });
    }

    /**
     * Each overload differs only in whether a context or a fragment starts the launch and gets the
     * result.
     */
    public static PreLoginActivity_.IntentBuilder_ intent(Context context) {
        return new PreLoginActivity_.IntentBuilder_(context);
    }

    public static PreLoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PreLoginActivity_.IntentBuilder_(fragment);
    }

    public static PreLoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PreLoginActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PreLoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PreLoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached at
            // this point.
            super(fragment.getActivity(), PreLoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PreLoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch is chosen in this order: support fragment, platform fragment, activity
         * context, then a plain start in which requestCode is not used.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // This branch passes no options bundle.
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
