/*
 * Subclass wiring for RankingsActivity. The ranking service is injected before the base onCreate,
 * and setting activity_rankings triggers binding of the tab strip and view pager, followed by
 * onAfterViews. onAfterViews runs only after both view fields are assigned, so it can rely on
 * them. The notifier swap around init_ and super.onCreate ties the binding callback to this
 * activity. The nested builder makes the start intent and routes the result.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RankingService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete rankings activity: binds the pager and its tab strip, then builds the three tabs.
 */
public final class RankingsActivity_
    extends RankingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier must be current while init_ registers the listener; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calling the overridden setContentView here triggers onViewChanged, which in this class
        // is the only caller of onAfterViews.
        setContentView(R.layout.activity_rankings);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injected before super.onCreate, so the service is set before any base-class code that
        // runs during onCreate.
        mRankingService = RankingService_.getInstance_(this);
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
        // Both lookups yield null if the id is missing from the layout, and onAfterViews would
        // then see a null field.
        mPagerTabStrip = ((PagerTabStrip) hasViews.findViewById(R.id.pagertabstrip));
        mViewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        // Runs after both fields are set, so any pager and tab-strip setup in the base class sees
        // bound views.
        onAfterViews();
    }

    /**
     * The overloads differ only in the result target: a plain context, or a platform or support
     * fragment whose host activity supplies the context.
     */
    public static RankingsActivity_.IntentBuilder_ intent(Context context) {
        return new RankingsActivity_.IntentBuilder_(context);
    }

    public static RankingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RankingsActivity_.IntentBuilder_(fragment);
    }

    public static RankingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RankingsActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RankingsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RankingsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RankingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RankingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of preference: support fragment, platform fragment, Activity context. A
         * non-activity context only starts the activity, so no result returns, and the
         * support-fragment call omits lastOptions.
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
