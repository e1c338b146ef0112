/*
 * Extends FriendListFragment with the wiring its annotations and those of its bases call for. It
 * injects the service beans and the User DAO, inflates the layout, binds the views by id and then
 * runs onAfterViews. It also adds the options menu. The UI-thread methods run directly on the main
 * thread and are posted to a main-looper Handler from any other thread; progress-dialog calls are
 * dropped when no activity is attached. Instances come from builder(), which also attaches the
 * arguments bundle.
 */
package nl.taltaro.tweevoortwaalf.fragments.friend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.FriendService_;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;
import nl.taltaro.tweevoortwaalf.views.SearchView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendListFragment_ extends FriendListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Holds the view listeners registered during init_ and notifies them once the view exists, in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so listeners registered
        // in that window go to this fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the superclass returned no view; attachToRoot is
        // false because the fragment manager adds the view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_friend_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private DatabaseHelper databaseHelper_;

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getActivity());
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mUserService = UserService_.getInstance_(getActivity());
        mFriendService = FriendService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        setHasOptionsMenu(true);
        // The helper obtained here is released once in onDestroy, apart from BaseFragment's own
        // helper, which is released in onDetach.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mUserDao = databaseHelper_.getDao(User.class);
        } catch (SQLException e) {
            // A failed DAO lookup is only logged, and mUserDao then stays null.
            Log.e("FriendListFragment_", "Could not create DAO mUserDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are bound before onAfterViews runs, since it uses them at once.
        mSwipeRefreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swiperefreshlayout));
        mListEmptyTextView = ((TextView) hasViews.findViewById(R.id.list_empty_textview));
        mListEmptyView = hasViews.findViewById(R.id.list_empty);
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        mSearchView = ((SearchView) hasViews.findViewById(R.id.searchview));
        onAfterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friend_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void showProgressDialog(final int stringResource) {
        // Runs inline on the main thread; from any other thread it is posted to the main looper,
        // and the activity check happens when the post runs, so a detach in between drops it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgressDialog(stringResource);
            }
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        FriendListFragment_.super.showProgressDialog(stringResource);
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
                        FriendListFragment_.super.hideProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onCreateGameFailed(final Throwable caught) {
        // No activity check is made here; createGame's callback checks isAdded before calling.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onCreateGameFailed(caught);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FriendListFragment_.super.onCreateGameFailed(caught);
                }
            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FriendListFragment>
    {


        @Override
        public FriendListFragment build() {
            // Builds this wiring subclass rather than the plain FriendListFragment, so injection
            // and view binding take place; args comes from the FragmentBuilder base.
            FriendListFragment_ fragment_ = new FriendListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
