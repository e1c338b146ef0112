/*
 * Concrete rankings fragment. It injects the analytics and ranking services and an ORMLite DAO for
 * Ranking before the base onCreate runs. In onCreate its notifier is made current so init_ can
 * register it. onViewCreated fires that notifier, and onViewChanged binds the recycler view and
 * calls onAfterViews. The database helper is acquired in init_ and released in onDestroy.
 * notifyDataChanged reaches the base class only while attached. Progress dialog calls run or are
 * posted on the main looper.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RankingService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete rankings tab, built through builder() with the ranking types as argument. The DAO is
 * injected before the base onCreate builds the adapters from it.
 */
public final class RankingsFragment_
    extends RankingsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Taken from OpenHelperManager in init_ and handed back in onDestroy; the manager counts
     * users, so each getHelper needs one matching releaseHelper.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_rankings, container, false);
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
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mRankingService = RankingService_.getInstance_(getActivity());
        // Each getHelper call raises the manager's use count for the shared helper.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mRankingDao = databaseHelper_.getDao(Ranking.class);
        } catch (SQLException e) {
            // The failure is only logged: mRankingDao stays unassigned and onCreate goes on to the
            // base class.
            Log.e("RankingsFragment_", "Could not create DAO mRankingDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before onAfterViews, which runs next and can then use mRecyclerView.
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        onAfterViews();
    }

    @Override
    public void onDestroy() {
        // Pairs with the getHelper call in init_; the manager may close the shared helper when the
        // count reaches zero.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void notifyDataChanged() {
        // The activity notifies all three tabs, also those never attached, whose adapters do not
        // exist yet.
        if (RankingsFragment_.this.getActivity() != null) {
            // The base handler runs only while the fragment has an activity.
            super.notifyDataChanged();
        }
    }

    @Override
    public void showProgressDialog(final int string_resource_id) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgressDialog(string_resource_id);
            }
        } else {
            // The activity is checked again when the runnable runs, because detaching can happen
            // between posting and running.
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        RankingsFragment_.super.showProgressDialog(string_resource_id);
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
                        RankingsFragment_.super.hideProgressDialog();
                    }
                }

            });
        }
    }

    public static RankingsFragment_.FragmentBuilder_ builder() {
        return new RankingsFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RankingsFragment_.FragmentBuilder_, RankingsFragment>
    {


        @Override
        public RankingsFragment build() {
            // The concrete class is built so that its injection and view binding run; the
            // builder's arguments go with it.
            RankingsFragment_ fragment_ = new RankingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
