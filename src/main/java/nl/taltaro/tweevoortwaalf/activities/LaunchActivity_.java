/*
 * LaunchActivity subclass that installs its own view-change notifier around the base onCreate and
 * reports each setContentView call to that notifier. Its IntentBuilder_ starts it from a context
 * or from either kind of fragment.
 */
package nl.taltaro.tweevoortwaalf.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The launcher activity that the manifest names. It has no layout and injects nothing of its own.
 */
public final class LaunchActivity_
    extends LaunchActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps in this activity's notifier and returns the old one, which is put
        // back after the base onCreate, so registrations made during creation go to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView, so any listener sees the new view hierarchy.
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

    public static LaunchActivity_.IntentBuilder_ intent(Context context) {
        return new LaunchActivity_.IntentBuilder_(context);
    }

    public static LaunchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LaunchActivity_.IntentBuilder_(fragment);
    }

    public static LaunchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LaunchActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LaunchActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LaunchActivity_.class);
        }

        /**
         * The builder's context comes from fragment.getActivity, which is null while the fragment
         * is detached.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LaunchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LaunchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the starter in a fixed order: support fragment, then platform fragment, then an
         * activity context, else plain startActivity; the result returns to whichever of these
         * started it.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // This call takes no options, so lastOptions is not passed on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive a result, so requestCode is not
                        // used here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
