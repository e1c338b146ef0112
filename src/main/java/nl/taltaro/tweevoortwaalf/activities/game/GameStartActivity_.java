/*
 * Completes the game start screen on top of its base activity. onCreate fills in the game id and
 * the game and remote configuration services, subscribes to request failure broadcasts, and then
 * sets the layout. Setting the layout binds every view field and click handler and ends in
 * onAfterViews. The failure receiver stays registered from onCreate to onDestroy and hands each
 * matching intent to onRequestFailed. Three view update methods are moved onto the main thread
 * when they are called from elsewhere. IntentBuilder_ builds the launching intent with gameId as
 * its only extra and chooses how to start it.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of GameStartActivity: reads the gameId extra, injects the services, binds the
 * views and clicks, and registers the inherited failure receiver. Start it through intent().
 */
public final class GameStartActivity_ extends GameStartActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's gameId setter and injectExtras_, so the writer and the reader of
     * the id agree on where it is stored.
     */
    public final static String GAME_ID_EXTRA = "gameId";
    /**
     * Owned by this instance; onViewChanged is reached only through this notifier, from the
     * setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Starts empty; init_ adds the failure action before onCreate registers the receiver with this
     * filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Registered through LocalBroadcastManager, so it only receives broadcasts sent through that
     * manager inside this app's process.
     */
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameStartActivity_.this.onRequestFailed(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so that the listener registration inside
        // init_ attaches to it; the notifier it replaces is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registration happens only after init_ has added the action; a filter without any action
        // would match no broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        // The previous notifier can come back now, because this activity's own notifier already
        // holds the listener for the later setContentView call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_game_start);
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are read before anything else, so gameId holds the intent's value by the time the
        // base onCreate runs.
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGameService = GameService_.getInstance_(this);
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(this);
        // Only broadcasts whose action is exactly this string reach onRequestFailed.
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, undoing the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    /**
     * Each of the three overloads notifies after the content is set, so findViewById in
     * onViewChanged searches the new hierarchy.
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
     * Each overload differs only in what the launch starts from: a plain context, or a fragment
     * that should receive the result.
     */
    public static GameStartActivity_.IntentBuilder_ intent(Context context) {
        return new GameStartActivity_.IntentBuilder_(context);
    }

    public static GameStartActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GameStartActivity_.IntentBuilder_(fragment);
    }

    public static GameStartActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GameStartActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * gameId changes only when the key is present; with no extras or no such key it keeps its
     * current value, for example its default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(GAME_ID_EXTRA)) {
                gameId = extras_.getInt(GAME_ID_EXTRA);
            }
        }
    }

    /**
     * Runs the extras injection again on every setIntent, so gameId follows the latest intent
     * given to the activity.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is left null when its id is not found in the layout.
        mPrimaryButton = ((TextView) hasViews.findViewById(R.id.primary_button));
        mGameScoreView = ((GameScoreView) hasViews.findViewById(R.id.gamescoreview));
        mGameTimerView = ((GameTimerView) hasViews.findViewById(R.id.gametimerview));
        mAvatarRoundedImageView = ((RoundedImageView) hasViews.findViewById(R.id.avatar_roundedimageview));
        mPrimaryTextView = ((TextView) hasViews.findViewById(R.id.top_textview));
        mOpponentScoreRow = hasViews.findViewById(R.id.opponent_score_row);
        mOpponentGameScoreView = ((GameScoreView) hasViews.findViewById(R.id.opponent_gamescoreview));
        mOpponentGameTimerView = ((GameTimerView) hasViews.findViewById(R.id.opponent_gametimerview));
        mOpponentAvatarRoundedImageView = ((RoundedImageView) hasViews.findViewById(R.id.avatar_roundedimageview_opponent));
        mCheckButton = ((TextView) hasViews.findViewById(R.id.check_button));
        mNudgeButton = ((TextView) hasViews.findViewById(R.id.nudge_button));
        mShareButton = ((TextView) hasViews.findViewById(R.id.share_button));
        mPauseButton = ((TextView) hasViews.findViewById(R.id.pause_button));
        {
            // Click listeners are attached only to views that exist; a missing id is skipped
            // without an error.
            View view = hasViews.findViewById(R.id.primary_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameStartActivity_.this.onClickPrimaryButton();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.nudge_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameStartActivity_.this.sendNudge();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameStartActivity_.this.viewAnswers();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.pause_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameStartActivity_.this.onPauseClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.share_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameStartActivity_.this.onShareClick();
                    }
                });
            }
        }
        // Runs last, so every field is bound.
        onAfterViews();
    }

    /**
     * On the main thread the base method runs at once. From any other thread it is posted and runs
     * later, so the caller returns before the views change.
     */
    @Override
    public void initViews() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initViews();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GameStartActivity_.super.initViews();
                }
            });
        }
    }

    /**
     * Uses the same thread check and posting as initViews.
     */
    @Override
    public void updateGameLocal() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateGameLocal();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GameStartActivity_.super.updateGameLocal();
                }
            });
        }
    }

    /**
     * Uses the same thread check and posting as initViews.
     */
    @Override
    public void updateViews() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateViews();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GameStartActivity_.super.updateViews();
                }
            });
        }
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameStartActivity_.IntentBuilder_>
    {

        /**
         * At most one of these fields is set, depending on the constructor used; startForResult
         * checks them in this order.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GameStartActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment has to be
            // attached when the builder is created.
            super(fragment.getActivity(), GameStartActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GameStartActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch is chosen in this order: support fragment, platform fragment, activity
         * context, then a plain start. For example, a builder made from a service context reaches
         * the last branch, where requestCode is not used and no result comes back.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // This branch passes no options bundle.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Stores the id under GAME_ID_EXTRA. For example, gameId(42) ends up in the activity's
         * gameId field through injectExtras_ when onCreate runs.
         */
        public GameStartActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }
    }
}
