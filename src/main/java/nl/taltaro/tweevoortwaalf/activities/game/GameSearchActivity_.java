/*
 * Sets up the in-game search screen on top of its base activity. onCreate copies the gameId extra,
 * the preferences and the game service, runs the base onCreate, registers one failure receiver,
 * then sets the layout. The layout change reaches onViewChanged. It binds the timer, score,
 * toolbar title and web view, attaches click handlers to four buttons that call the base's
 * navigation methods, and finally calls onAfterViews. updateViews is always carried out on the
 * main thread. The builder's gameId method writes the key that injectExtras_ reads.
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
import android.webkit.WebView;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of GameSearchActivity: reads the gameId extra, injects the service and
 * preferences, binds the views and the browser buttons, and registers the inherited failure
 * receiver. Start it through intent().
 */
public final class GameSearchActivity_ extends GameSearchActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's gameId method and injectExtras_; both sides must use the same
     * string.
     */
    public final static String GAME_ID_EXTRA = "gameId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that updateViews uses for calls arriving from other threads.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Hands each failure broadcast's intent to the inherited onRequestFailed.
     */
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameSearchActivity_.this.onRequestFailed(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the listener registration in init_ land on this activity's notifier; the earlier
        // one is restored before setContentView.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered only after the base onCreate returns, so broadcasts sent during it are not
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_game_search);
    }

    /**
     * Runs before super.onCreate, so gameId, mPreferences and mGameService are already set when
     * the base onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPreferences = new Preferences_(this);
        mGameService = GameService_.getInstance_(this);
        // The action is added before onCreate registers the receiver with this filter.
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate before the base teardown runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every content change rebinds the views, reattaches the four click listeners and reruns
        // onAfterViews.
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
     * Example: intent(context).gameId(5).start() opens the search screen with gameId 5.
     */
    public static GameSearchActivity_.IntentBuilder_ intent(Context context) {
        return new GameSearchActivity_.IntentBuilder_(context);
    }

    public static GameSearchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GameSearchActivity_.IntentBuilder_(fragment);
    }

    public static GameSearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GameSearchActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Without extras or the gameId key, gameId keeps its current value rather than getInt's
     * default of 0.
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
     * A replaced intent has its gameId read again, so the field follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are null when the layout lacks the matching id.
        mGameTimerView = ((GameTimerView) hasViews.findViewById(R.id.gametimerview));
        mGameScoreView = ((GameScoreView) hasViews.findViewById(R.id.gamescoreview));
        mToolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_textview));
        mWebView = ((WebView) hasViews.findViewById(R.id.webview));
        {
            // A button missing from the layout gets no listener and is passed over without error;
            // each click calls the base method with no arguments.
            View view = hasViews.findViewById(R.id.button_navigate_back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameSearchActivity_.this.onClickNavigateBack();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_navigate_forward);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameSearchActivity_.this.onClickNavigateForward();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_stop);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameSearchActivity_.this.onClickStop();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_home);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameSearchActivity_.this.onClickHome();
                    }
                });
            }
        }
        // Runs last, so every field is bound.
        onAfterViews();
    }

    @Override
    public void updateViews() {
        // On the main thread the base updateViews runs at once; from any other thread it is posted
        // and runs later, so the caller cannot count on the views being updated when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateViews();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GameSearchActivity_.super.updateViews();
                }
            });
        }
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameSearchActivity_.IntentBuilder_>
    {

        /**
         * The constructor sets at most one of these; both null means the start goes through the
         * plain context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GameSearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because its activity serves as the context.
            super(fragment.getActivity(), GameSearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GameSearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result goes to the support fragment, then the platform fragment, then the activity.
         * A non-activity context starts without a result and ignores requestCode. The support
         * fragment path passes no options.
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

        /**
         * Puts the int under GAME_ID_EXTRA and returns the builder for chaining.
         */
        public GameSearchActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }
    }
}
