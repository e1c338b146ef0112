/*
 * Concrete profile-editing fragment: it injects the login, analytics and user services, supplies
 * the fragment_change_profile layout, and binds the email, nickname, two password fields and the
 * avatar image. onCreate makes its own notifier current so init_ can register this fragment.
 * onViewCreated fires that notifier, and onViewChanged then binds the fields, attaches the submit
 * and avatar clicks, and runs initialize and updateViews. processImage runs on a
 * BackgroundExecutor thread. setImage and the progress dialog calls run on the main looper through
 * handler_.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete profile fragment, created by class name in SingleFragmentActionBarActivity_. It binds the
 * form and runs the avatar decoding in the background.
 */
public final class ChangeProfileFragment_
    extends ChangeProfileFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are injected before super.onCreate, so the base onCreate can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_change_profile is inflated only if the base class returns no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_change_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getActivity());
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        // UserService_ returns its shared instance, built from the application context on the
        // first call.
        mUserService = UserService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives a null field, because casting null succeeds. A view of another type
        // would throw ClassCastException here.
        mEmail = ((EditText) hasViews.findViewById(R.id.email));
        mNickname = ((EditText) hasViews.findViewById(R.id.nickname));
        mPassword = ((EditText) hasViews.findViewById(R.id.password));
        mPasswordRepeat = ((EditText) hasViews.findViewById(R.id.password2));
        mAvatarView = ((ImageView) hasViews.findViewById(R.id.avatar_roundedimageview));
        {
            View view = hasViews.findViewById(R.id.button_submit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeProfileFragment_.this.trySubmit();
                    }

                });
            }
        }
        {
            // The same avatar view bound to mAvatarView above also opens the avatar flow when
            // clicked.
            View view = hasViews.findViewById(R.id.avatar_roundedimageview);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeProfileFragment_.this.onAvatarClick();
                    }

                });
            }
        }
        // Declaration order: initialize sets up the password fields, then updateViews fills the
        // form from the logged-in user.
        initialize();
        updateViews();
    }

    @Override
    public void showProgressDialog(final int string_resource_id) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgressDialog(string_resource_id);
            }
        } else {
            // The runnable checks the activity again when it runs, because the fragment may detach
            // while the post is queued.
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        ChangeProfileFragment_.super.showProgressDialog(string_resource_id);
                    }
                }

            });
        }
    }

    @Override
    public void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.hideProgressDialog();
            }
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        ChangeProfileFragment_.super.hideProgressDialog();
                    }
                }

            });
        }
    }

    @Override
    public void setImage(final Bitmap bitmap) {
        // Posted even when the caller is already on the main thread, so the bitmap is applied only
        // after the current main-thread message ends. The activity is not checked when it runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeProfileFragment_.super.setImage(bitmap);
            }

        });
    }

    @Override
    public void processImage(final Uri imageUri) {
        // Queued with zero delay, so the base processImage runs off the main thread as soon as the
        // executor takes it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChangeProfileFragment_.super.processImage(imageUri);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler, so a
                    // decoding failure is handled as if thrown on a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static ChangeProfileFragment_.FragmentBuilder_ builder() {
        return new ChangeProfileFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChangeProfileFragment_.FragmentBuilder_, ChangeProfileFragment>
    {


        @Override
        public ChangeProfileFragment build() {
            // The arguments bundle gathered by the builder is attached before the fragment is
            // returned.
            ChangeProfileFragment_ fragment_ = new ChangeProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
