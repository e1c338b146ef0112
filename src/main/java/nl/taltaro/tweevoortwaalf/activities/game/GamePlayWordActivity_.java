/*
 * Sets up the word-play screen on top of its base activity. onCreate copies the gameId extra and
 * fills the preferences, game service, remote configuration service and question DAO. It then lets
 * the base onCreate run, and only afterward registers two local broadcast receivers and sets the
 * layout. Setting the layout reaches onViewChanged, which binds the timer, score, answer field and
 * two rows of letter views before calling onAfterViews. onDestroy removes the receivers and
 * releases the database helper. The static intent builders write gameId under the same key that
 * injectExtras_ reads back, so a screen started with gameId(7) sees gameId 7 in onCreate.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;
import nl.taltaro.tweevoortwaalf.views.letters.BoughtLetterView;
import nl.taltaro.tweevoortwaalf.views.letters.BuyableLetterView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of GamePlayWordActivity: reads the gameId extra, injects the services,
 * preferences and DAO before super.onCreate, binds the letter views, and registers the
 * bought-letter and inherited failure receivers. Start it through intent().
 */
public final class GamePlayWordActivity_ extends GamePlayWordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's gameId method and injectExtras_; changing it on one side alone
     * leaves gameId unset.
     */
    public final static String GAME_ID_EXTRA = "gameId";
    /**
     * Becomes the current notifier during onCreate, so it collects this activity as a listener and
     * fires onViewChanged after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted by updateLetterViews run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Kept so the helper taken in init_ is released in onDestroy; OpenHelperManager counts
     * getHelper and releaseHelper calls, so the two must stay paired.
     */
    private DatabaseHelper databaseHelper_;
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Hands each failure broadcast, with its intent, to the inherited onRequestFailed.
     */
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GamePlayWordActivity_.this.onRequestFailed(intent);
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Ignores the intent's contents and calls onBoughtLetter with no arguments.
     */
    private final BroadcastReceiver onBoughtLetterReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GamePlayWordActivity_.this.onBoughtLetter();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the listener registration in init_ lands on it
        // rather than on whatever notifier was current; the previous one is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Receivers are registered after the base onCreate returns, so a broadcast sent while the
        // base onCreate runs is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onBoughtLetterReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_game_play_word);
    }

    /**
     * Must run before super.onCreate; it also gives both filters their actions before onCreate
     * registers the receivers.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPreferences = new Preferences_(this);
        mGameService = GameService_.getInstance_(this);
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(this);
        // Each call takes one reference on the shared helper; onDestroy gives it back.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            mGameQuestionDao = databaseHelper_.getDao(GameQuestion.class);
        } catch (SQLException e) {
            Log.e("GamePlayWordActivity_", "Could not create DAO mGameQuestionDao", e);
        }
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
        intentFilter2_.addAction("nl.taltaro.tweevoortwaalf.data.services.GameService.BOUGHT_LETTER");
    }

    @Override
    public void onDestroy() {
        // Both receivers are removed before the base onDestroy runs, so neither fires during or
        // after it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onBoughtLetterReceiver_);
        // Gives back the reference taken in init_; the field is nulled right after so the released
        // helper is not reached through it.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every content change notifies, so the view fields are rebound and onAfterViews runs
        // again each time, not only for the first layout.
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
     * Example: intent(context).gameId(7).start() launches the screen with gameId 7.
     */
    public static GamePlayWordActivity_.IntentBuilder_ intent(Context context) {
        return new GamePlayWordActivity_.IntentBuilder_(context);
    }

    public static GamePlayWordActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GamePlayWordActivity_.IntentBuilder_(fragment);
    }

    public static GamePlayWordActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GamePlayWordActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A missing extras bundle or a missing key leaves gameId as it was; the containsKey check
     * keeps getInt's default of 0 from overwriting it.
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
     * Re-reads the extras whenever the intent is replaced, so gameId follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks, so these single fields may be
        // null.
        mGameTimerView = ((GameTimerView) hasViews.findViewById(R.id.gametimerview));
        mGameScoreView = ((GameScoreView) hasViews.findViewById(R.id.gamescoreview));
        mAnswerEditText = ((EditText) hasViews.findViewById(R.id.answer_edittext));
        // In the annotation's order; ids missing from the layout are skipped.
        mBottomLetterBlocks = new ArrayList<BuyableLetterView>();
        for (int id : new int[] {
                R.id.letter_block_small_1, R.id.letter_block_small_2, R.id.letter_block_small_3,
                R.id.letter_block_small_4, R.id.letter_block_small_5, R.id.letter_block_small_6,
                R.id.letter_block_small_7, R.id.letter_block_small_8, R.id.letter_block_small_9,
                R.id.letter_block_small_10, R.id.letter_block_small_11, R.id.letter_block_small_12 }) {
            // Indices shift when an id is missing: without letter_block_small_3, the view for id 4
            // sits at index 2.
            BuyableLetterView view = ((BuyableLetterView) hasViews.findViewById(id));
            if (view != null) {
                mBottomLetterBlocks.add(view);
            }
        }
        // In the annotation's order; ids missing from the layout are skipped.
        mTopLetterBlocks = new ArrayList<BoughtLetterView>();
        for (int id : new int[] {
                R.id.positioned_letter_view_1, R.id.positioned_letter_view_2, R.id.positioned_letter_view_3,
                R.id.positioned_letter_view_4, R.id.positioned_letter_view_5, R.id.positioned_letter_view_6,
                R.id.positioned_letter_view_7, R.id.positioned_letter_view_8, R.id.positioned_letter_view_9,
                R.id.positioned_letter_view_10, R.id.positioned_letter_view_11, R.id.positioned_letter_view_12 }) {
            BoughtLetterView view = ((BoughtLetterView) hasViews.findViewById(id));
            if (view != null) {
                mTopLetterBlocks.add(view);
            }
        }
        // Runs last, so every field is bound.
        onAfterViews();
    }

    /**
     * A call on the main thread runs immediately; a call from any other thread is posted to the
     * main looper and runs later, after this method has returned.
     */
    @Override
    public void updateLetterViews() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateLetterViews();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GamePlayWordActivity_.super.updateLetterViews();
                }
            });
        }
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GamePlayWordActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, chosen by the constructor; both null means the start
         * goes through the plain context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GamePlayWordActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since its activity becomes the builder's context.
            super(fragment.getActivity(), GamePlayWordActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GamePlayWordActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result goes to the support fragment first, then the platform fragment, then the
         * activity. With a non-activity context the start has no result, so requestCode is unused.
         * The support fragment path passes no options.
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
         * Stores the int under GAME_ID_EXTRA and returns the builder for chaining.
         */
        public GamePlayWordActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }
    }
}
