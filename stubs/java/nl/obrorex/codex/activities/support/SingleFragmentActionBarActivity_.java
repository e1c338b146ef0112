/*
 * Reads the fragment class, its arguments and the title from the intent's extras into the parent's
 * fields before the parent's onCreate uses them, and reads them again whenever setIntent replaces
 * the intent; an absent extra leaves its field as it was. IntentBuilder_ writes those extras under
 * the same keys.
 */
package nl.obrorex.codex.activities.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/** Replacement of the maker's library (see README): the generated subclass of SingleFragmentActionBarActivity. */
public final class SingleFragmentActionBarActivity_
    extends SingleFragmentActionBarActivity
{

    public final static String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public final static String FRAGMENT_ARGUMENTS_EXTRA = "fragmentArguments";
    public final static String TITLE_EXTRA = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    public static SingleFragmentActionBarActivity_.IntentBuilder_ intent(Context context) {
        return new SingleFragmentActionBarActivity_.IntentBuilder_(context);
    }

    public static SingleFragmentActionBarActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SingleFragmentActionBarActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
                this.fragmentClass = extras_.getString(FRAGMENT_CLASS_EXTRA);
            }
            if (extras_.containsKey(FRAGMENT_ARGUMENTS_EXTRA)) {
                this.fragmentArguments = extras_.getBundle(FRAGMENT_ARGUMENTS_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SingleFragmentActionBarActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SingleFragmentActionBarActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SingleFragmentActionBarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        public SingleFragmentActionBarActivity_.IntentBuilder_ fragmentClass(String fragmentClass) {
            return super.extra(FRAGMENT_CLASS_EXTRA, fragmentClass);
        }

        public SingleFragmentActionBarActivity_.IntentBuilder_ fragmentArguments(Bundle fragmentArguments) {
            return super.extra(FRAGMENT_ARGUMENTS_EXTRA, fragmentArguments);
        }

        public SingleFragmentActionBarActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }
    }
}
