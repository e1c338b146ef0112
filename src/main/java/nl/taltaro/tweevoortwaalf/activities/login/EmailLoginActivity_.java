/*
 * Completes the e-mail login screen. onCreate fills in the login service and the optional e-mail
 * and password from the intent, runs the base onCreate, and then sets the layout. Setting the
 * layout binds the two text fields, wires the login and forgotten-password buttons, and calls
 * onAfterViews. Both login outcomes are handed to the main thread before the base handlers run.
 * IntentBuilder_ carries the two string extras and picks how to start the activity.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete e-mail login activity. The optional emailExtra and passwordExtra prefill the form; with
 * both given the login starts at once.
 */
public final class EmailLoginActivity_
    extends EmailLoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared with injectExtras_ and the builder setters, so both sides use the same keys.
     */
    public final static String EMAIL_EXTRA = "emailExtra";
    public final static String PASSWORD_EXTRA = "passwordExtra";
    /**
     * Tied to the main looper, so the login callbacks below always end up on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so that the registration inside init_ lands on it; the
        // old one is restored once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_email_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the base onCreate already sees the intent's values.
        injectExtras_();
        mLoginService = LoginService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the content is in place, so the fields are bound from the newly
     * set layout.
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

    /**
     * Each field is set only when its own key is present, so an intent with just the e-mail leaves
     * passwordExtra as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EMAIL_EXTRA)) {
                this.emailExtra = extras_.getString(EMAIL_EXTRA);
            }
            if (extras_.containsKey(PASSWORD_EXTRA)) {
                this.passwordExtra = extras_.getString(PASSWORD_EXTRA);
            }
        }
    }

    /**
     * Reads both extras again whenever a new intent is set on the activity.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field stays null if its id is not found in the layout.
        mEmail = ((EditText) hasViews.findViewById(R.id.email));
        mPassword = ((EditText) hasViews.findViewById(R.id.password));
        {
            View view = hasViews.findViewById(R.id.loginButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EmailLoginActivity_.this.tryLogin();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.passwordForgottenBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EmailLoginActivity_.this.onPasswordForgottenClick();
                    }

                });
            }
        }
        // Runs after the fields and both click listeners are bound.
        onAfterViews();
    }

    /**
     * Posts even when already on the main thread, so the base handler always runs in a later
     * message and never inside the caller's stack.
     */
    @Override
    public void onLoginSuccess() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmailLoginActivity_.super.onLoginSuccess();
            }

        });
    }

    @Override
    public void onLoginFailure(final Throwable caught) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmailLoginActivity_.super.onLoginFailure(caught);
            }

        });
    }

    /**
     * Each overload differs only in whether a context or a fragment starts the launch and receives
     * the result.
     */
    public static EmailLoginActivity_.IntentBuilder_ intent(Context context) {
        return new EmailLoginActivity_.IntentBuilder_(context);
    }

    public static EmailLoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new EmailLoginActivity_.IntentBuilder_(fragment);
    }

    public static EmailLoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EmailLoginActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EmailLoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EmailLoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), EmailLoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EmailLoginActivity_.class);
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

        /**
         * Can be chained with passwordExtra, so both values travel in one intent and injectExtras_
         * reads both back.
         */
        public EmailLoginActivity_.IntentBuilder_ emailExtra(String emailExtra) {
            return super.extra(EMAIL_EXTRA, emailExtra);
        }

        public EmailLoginActivity_.IntentBuilder_ passwordExtra(String passwordExtra) {
            return super.extra(PASSWORD_EXTRA, passwordExtra);
        }

    }

}
