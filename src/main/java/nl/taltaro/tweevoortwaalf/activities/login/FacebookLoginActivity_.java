/*
 * Completes the nickname screen. onCreate fills in the login and FacebookService_ services, runs
 * the base onCreate, and then sets the layout. Setting the layout binds the nickname field and
 * wires the confirm button to onSubmit. Login outcomes are posted to the main thread before the
 * base handlers see them. IntentBuilder_ adds no extras and only decides how the activity is
 * started.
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
import android.widget.EditText;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete nickname screen of the Facebook login, started for FACEBOOK_USERNAME when the server
 * asks for a nickname.
 */
public final class FacebookLoginActivity_
    extends FacebookLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; setContentView notifies it, and it then calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so the posted login callbacks run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then the previous one is
        // restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_facebook_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both services are assigned before super.onCreate, so the base class can use them from
        // its own onCreate.
        mLoginService = LoginService_.getInstance_(this);
        mFacebookService = FacebookService_.getInstance_(this);
    }

    /**
     * All three overloads notify only after the content is set, so lookups see the new layout.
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
        // Stays null if the layout has no view with this id.
        mNickName = ((EditText) hasViews.findViewById(R.id.editTextNickname));
        {
            View view = hasViews.findViewById(R.id.buttonConfirm);
            // The confirm listener is attached only when the button exists in the layout.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FacebookLoginActivity_.this.onSubmit();
                    }

                });
            }
        }
    }

    /**
     * Always posts, even from the main thread, so the base handler runs later rather than inside
     * the caller.
     */
    @Override
    public void onLoginSuccess() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FacebookLoginActivity_.super.onLoginSuccess();
            }

        });
    }

    @Override
    public void onLoginFailure(final Throwable caught) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FacebookLoginActivity_.super.onLoginFailure(caught);
            }

        });
    }

    /**
     * Each overload differs only in what the launch starts from: a context or a fragment that
     * should get the result.
     */
    public static FacebookLoginActivity_.IntentBuilder_ intent(Context context) {
        return new FacebookLoginActivity_.IntentBuilder_(context);
    }

    public static FacebookLoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FacebookLoginActivity_.IntentBuilder_(fragment);
    }

    public static FacebookLoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FacebookLoginActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FacebookLoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FacebookLoginActivity_.class);
        }

        /**
         * The fragment's activity becomes the context, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FacebookLoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FacebookLoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch is chosen in this order: support fragment, platform fragment, activity
         * context, then a plain start without a result.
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
