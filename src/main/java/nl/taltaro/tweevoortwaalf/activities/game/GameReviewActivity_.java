/*
 * Sets up the game review screen on top of its base activity. onCreate copies the gameId extra and
 * the game service, runs the base onCreate, registers one failure receiver, then sets the layout.
 * That layout change reaches onViewChanged, which fills two lists from twelve fixed ids each,
 * positioned letter views and question views, and then calls onAfterViews, so the base finds both
 * lists ready. onDestroy unregisters the receiver before the base teardown.
 * intent(context).gameId(n) writes the same key that injectExtras_ reads.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.views.GameQuestionView;
import nl.taltaro.tweevoortwaalf.views.letters.BoughtLetterView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of GameReviewActivity: reads the gameId extra, injects the game service,
 * binds the two rows of 12 views, and registers the inherited failure receiver. Start it
 * through intent().
 */
public final class GameReviewActivity_ extends GameReviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Must match between the builder and injectExtras_; the extra is read with getInt, so it has
     * to be stored as an int.
     */
    public final static String GAME_ID_EXTRA = "gameId";
    /**
     * Becomes the current notifier during onCreate and fires onViewChanged after each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each failure broadcast's intent to the inherited onRequestFailed.
     */
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GameReviewActivity_.this.onRequestFailed(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the listener registration in init_ on this activity's notifier; the previous
        // notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after the base onCreate returns, so a broadcast sent during it is not
        // received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_game_review);
    }

    /**
     * Runs before super.onCreate, so gameId and mGameService are already set when the base
     * onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGameService = GameService_.getInstance_(this);
        // The action is added here, before onCreate registers the receiver with this filter.
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; without it the manager would keep a reference
        // to this receiver after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any later content change rebinds both lists and reruns onAfterViews.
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
     * Example: intent(context).gameId(3).start() opens the review with gameId 3.
     */
    public static GameReviewActivity_.IntentBuilder_ intent(Context context) {
        return new GameReviewActivity_.IntentBuilder_(context);
    }

    public static GameReviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GameReviewActivity_.IntentBuilder_(fragment);
    }

    public static GameReviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GameReviewActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * No extras, or no gameId key, leaves gameId unchanged instead of resetting it to getInt's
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
     * Keeps gameId in step with a replaced intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // In the annotation's order; ids missing from the layout are skipped.
        mPositionedLetterViews = new ArrayList<BoughtLetterView>();
        for (int id : new int[] {
                R.id.positioned_letter_view_1, R.id.positioned_letter_view_2, R.id.positioned_letter_view_3,
                R.id.positioned_letter_view_4, R.id.positioned_letter_view_5, R.id.positioned_letter_view_6,
                R.id.positioned_letter_view_7, R.id.positioned_letter_view_8, R.id.positioned_letter_view_9,
                R.id.positioned_letter_view_10, R.id.positioned_letter_view_11, R.id.positioned_letter_view_12 }) {
            // If positioned_letter_view_5 is absent, the view for id 6 lands at index 4, so list
            // index and id number drift apart from there on.
            BoughtLetterView view = ((BoughtLetterView) hasViews.findViewById(id));
            if (view != null) {
                mPositionedLetterViews.add(view);
            }
        }
        // In the annotation's order; ids missing from the layout are skipped.
        mGameQuestionViews = new ArrayList<GameQuestionView>();
        for (int id : new int[] {
                R.id.game_question_view_1, R.id.game_question_view_2, R.id.game_question_view_3,
                R.id.game_question_view_4, R.id.game_question_view_5, R.id.game_question_view_6,
                R.id.game_question_view_7, R.id.game_question_view_8, R.id.game_question_view_9,
                R.id.game_question_view_10, R.id.game_question_view_11, R.id.game_question_view_12 }) {
            // Same skipping rule, so the two lists can end up with different sizes when ids are
            // missing.
            GameQuestionView view = ((GameQuestionView) hasViews.findViewById(id));
            if (view != null) {
                mGameQuestionViews.add(view);
            }
        }
        // Runs last, so every field is bound.
        onAfterViews();
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameReviewActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GameReviewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Requires an attached fragment, since its activity is used as the context.
            super(fragment.getActivity(), GameReviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GameReviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result goes to the support fragment, then the platform fragment, then the activity.
         * Otherwise the start has no result and requestCode is ignored. The support fragment path
         * passes no options.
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
         * Writes gameId as an int extra and returns the builder for chaining.
         */
        public GameReviewActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }
    }
}
