/*
 * Creation follows a fixed order: init_ injects dependencies and fills the intent filters before
 * the base onCreate, the receivers are registered right after it, and setContentView then triggers
 * onViewChanged, which ends in onAfterViews. onDestroy reverses this by unregistering all four
 * receivers and releasing the database helper taken in init_. The TV-question show and hide calls
 * are moved onto the main thread when they come from another thread.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of GameListActivity: injects the services, preferences and game DAO,
 * inflates the options menu, binds the views and clicks, and registers the TV-question, game
 * and inherited failure receivers. Start it through intent().
 */
public final class GameListActivity_ extends GameListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Held from init_ until onDestroy, where the matching releaseHelper call is made and the field
     * is cleared.
     */
    private DatabaseHelper databaseHelper_;
    /**
     * Each receiver has its own filter; the filters stay empty until init_ adds their actions,
     * which happens before they are registered in onCreate.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameListActivity_.this.onRequestFailed(intent);
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver showTvQuestionReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameListActivity_.this.showTvQuestion();
        }
    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver hideTvQuestionReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameListActivity_.this.hideTvQuestion();
        }
    };
    private final IntentFilter intentFilter4_ = new IntentFilter();
    /**
     * One receiver serves four game actions, all handled by the same onGameUpdated call, with the
     * intent ignored.
     */
    private final BroadcastReceiver onGameUpdatedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameListActivity_.this.onGameUpdated();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes the listener registration in init_ attach to this activity's
        // notifier; the old one is restored after the receivers are registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Receivers are subscribed only after the base onCreate returns; their filters were
        // already filled in init_.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(showTvQuestionReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(this).registerReceiver(hideTvQuestionReceiver_, intentFilter3_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onGameUpdatedReceiver_, intentFilter4_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_game_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPreferences = new Preferences_(this);
        mGameService = GameService_.getInstance_(this);
        mTvQuestionService = TvQuestionService_.getInstance_(this);
        // getHelper hands out a shared helper and counts the use; each call must be balanced by
        // one releaseHelper, which onDestroy makes.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // If the DAO cannot be created, the error is only logged and mGameDao is left
            // unassigned, so the base class may find no DAO.
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("GameListActivity_", "Could not create DAO mGameDao", e);
        }
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
        intentFilter2_.addAction("nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.START_SHOWING");
        intentFilter3_.addAction("nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.STOP_SHOWING");
        // All four game actions share this filter and so the single onGameUpdated receiver;
        // another game action needs only another addAction here.
        intentFilter4_.addAction("nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATED_GAME");
        intentFilter4_.addAction("nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATE_GAME_LIST.END");
        intentFilter4_.addAction("nl.taltaro.tweevoortwaalf.data.services.GameService.ACCEPTED_INVITATION");
        intentFilter4_.addAction("nl.taltaro.tweevoortwaalf.data.services.GameService.DECLINED_INVITATION");
    }

    @Override
    public void onDestroy() {
        // The same receiver objects registered in onCreate are removed before the base onDestroy
        // runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showTvQuestionReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideTvQuestionReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onGameUpdatedReceiver_);
        // Balances the getHelper call in init_; the field is nulled so the released helper is not
        // used again from here.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the content is set lets onViewChanged find the new views; each call to
        // any setContentView overload rebinds all fields.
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

    public static GameListActivity_.IntentBuilder_ intent(Context context) {
        return new GameListActivity_.IntentBuilder_(context);
    }

    public static GameListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GameListActivity_.IntentBuilder_(fragment);
    }

    public static GameListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GameListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The game_list menu is inflated first so the base class can add to or change it; its
        // return value decides whether the menu shows.
        menuInflater.inflate(R.menu.game_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are cast without checks: an id missing from the layout leaves its field null, and
        // a view of another type throws ClassCastException.
        mTopButtonsView = hasViews.findViewById(R.id.top_buttons_view);
        mNewGameButton = ((Button) hasViews.findViewById(R.id.new_game_button));
        mNewTvGameButton = ((Button) hasViews.findViewById(R.id.new_tvquestion_game_button));
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        mSwipeRefreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swiperefreshlayout));
        {
            // A click handler is attached only when its view exists, so a missing button is
            // skipped rather than failing.
            View view = hasViews.findViewById(R.id.new_game_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameListActivity_.this.onClickNewGame();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.new_tvquestion_game_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameListActivity_.this.onClickNewTvQuestionGame();
                    }
                });
            }
        }
        // Runs last, so every field is bound.
        onAfterViews();
    }

    @Override
    public void showTvQuestion() {
        // On the main thread the base method runs at once; from any other thread it is posted to
        // handler_ and runs later, so the caller returns before the work is done.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTvQuestion();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // GameListActivity_.super calls the base method, not this override, so the
                    // posted call does not check the thread again.
                    GameListActivity_.super.showTvQuestion();
                }
            });
        }
    }

    @Override
    public void hideTvQuestion() {
        // Same thread handling as showTvQuestion.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideTvQuestion();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GameListActivity_.super.hideTvQuestion();
                }
            });
        }
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GameListActivity_.class);
        }

        /**
         * getActivity of a detached fragment is null, which leaves the builder without a usable
         * context.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GameListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GameListActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, platform fragment, activity context, then a plain
         * startActivity that cannot return a result and drops requestCode. Only the support
         * fragment path omits lastOptions.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
