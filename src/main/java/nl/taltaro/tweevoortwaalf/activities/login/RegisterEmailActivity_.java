/*
 * Completes the e-mail registration screen. onCreate fills in the user service, runs the base
 * onCreate, and then sets the layout. Setting the layout binds the four text fields and the avatar
 * view, wires the register button and the avatar area, and calls onAfterViews. processImage moves
 * the base work onto a background executor, and setImage moves the base work back onto the main
 * thread, so the two can be called from either thread. IntentBuilder_ adds no extras and only
 * decides how the activity is started.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete registration activity: binds the form, runs the avatar decoding in the background and
 * shows the result on the main thread.
 */
public final class RegisterEmailActivity_
    extends RegisterEmailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; setContentView notifies it, and it then calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper; setImage posts through it so the image is set on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current for the registration in init_, then the previous one is
        // restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_register_email);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so the base onCreate can already use it.
        mUserService = UserService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the content is set, so the fields are bound from the new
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
        // Each field stays null if its id is not found in the layout.
        mEmail = ((EditText) hasViews.findViewById(R.id.email));
        mNickname = ((EditText) hasViews.findViewById(R.id.nickname));
        mPassword = ((EditText) hasViews.findViewById(R.id.password));
        mPasswordRepeat = ((EditText) hasViews.findViewById(R.id.password2));
        mAvatar = ((RoundedImageView) hasViews.findViewById(R.id.avatar_roundedimageview));
        {
            View view = hasViews.findViewById(R.id.registerBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        RegisterEmailActivity_.this.onClickRegister();
                    }

                });
            }
        }
        {
            // The click target is the layout around the avatar, not the image view itself; it is
            // wired only if present.
            View view = hasViews.findViewById(R.id.avatar_linearlayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        RegisterEmailActivity_.this.onClickAvatar();
                    }

                });
            }
        }
        // Runs after every field and both listeners are bound.
        onAfterViews();
    }

    /**
     * Always posts, even from the main thread, so the bitmap is applied in a later message; this
     * makes it safe to call from the background task.
     */
    @Override
    public void setImage(final Bitmap bitmap) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RegisterEmailActivity_.super.setImage(bitmap);
            }

        });
    }

    @Override
    public void processImage(final Uri imageUri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    RegisterEmailActivity_.super.processImage(imageUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each overload differs only in whether a context or a fragment starts the launch and gets the
     * result.
     */
    public static RegisterEmailActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterEmailActivity_.IntentBuilder_(context);
    }

    public static RegisterEmailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RegisterEmailActivity_.IntentBuilder_(fragment);
    }

    public static RegisterEmailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RegisterEmailActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterEmailActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterEmailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached at
            // this point.
            super(fragment.getActivity(), RegisterEmailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterEmailActivity_.class);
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
