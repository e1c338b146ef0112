/*
 * Subclass wiring for PasswordResetActivity. It injects the user service before the base onCreate,
 * then sets activity_password_reset. The resulting view-change notification binds the e-mail field
 * into mEmail and routes clicks on the request view to onClickRequest. A temporarily installed
 * notifier makes the binding callback land on this activity, and the old notifier is restored
 * before the layout is set. The nested builder creates the start intent and decides which
 * component gets the result.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete password reset activity: binds the e-mail field and the request button.
 */
public final class PasswordResetActivity_
    extends PasswordResetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier first means the listener registered in init_
        // attaches to it. Restoring previousNotifier afterwards leaves the global notifier as the
        // caller had it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored. The overridden setContentView still notifies
        // onViewChangedNotifier_ directly, so view binding happens here.
        setContentView(R.layout.activity_password_reset);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so mUserService can already be used inside the base
        // onCreate.
        mUserService = UserService_.getInstance_(this);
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
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout has no view with this id, and the cast passes
        // null through, so mEmail would then be null.
        mEmail = ((EditText) hasViews.findViewById(R.id.email));
        {
            View view = hasViews.findViewById(R.id.request);
            // The click handler is attached only when the request view exists; a layout without it
            // gets no click action instead of a null dereference.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PasswordResetActivity_.this.onClickRequest();
                    }

                });
            }
        }
    }

    public static PasswordResetActivity_.IntentBuilder_ intent(Context context) {
        return new PasswordResetActivity_.IntentBuilder_(context);
    }

    public static PasswordResetActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PasswordResetActivity_.IntentBuilder_(fragment);
    }

    public static PasswordResetActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PasswordResetActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PasswordResetActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PasswordResetActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), PasswordResetActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PasswordResetActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result goes to the support fragment, else the platform fragment, else an Activity
         * context. With a non-activity context the activity is only started and requestCode is
         * dropped.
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
