/*
 * Creation runs in a fixed order: init_ reads gameId from the intent, registers the view-change
 * listener and injects the game and remote configuration services, then the base onCreate runs and
 * the failure receiver is subscribed. setContentView then triggers onViewChanged, which binds
 * views, collects the letter views and attaches four click handlers before onAfterViews.
 * updateViews and sendQuestion always run on the main thread. IntentBuilder_ writes gameId as an
 * int that injectExtras_ reads back with getInt.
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;
import nl.taltaro.tweevoortwaalf.views.letters.GuessedLetterView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of GamePlayQuestionActivity: reads the gameId extra, injects the services,
 * binds the views, the 12 letter views and the clicks, and registers the inherited failure
 * receiver. Start it through intent().
 */
public final class GamePlayQuestionActivity_ extends GamePlayQuestionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.gameId and injectExtras_; the value travels as a plain int.
     */
    public final static String GAME_ID_EXTRA = "gameId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used to move updateViews and sendQuestion off background threads.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GamePlayQuestionActivity_.this.onRequestFailed(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier so that registerOnViewChangedListener in init_ attaches to it;
        // the previous notifier comes back after the receiver is registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_game_play_question);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGameService = GameService_.getInstance_(this);
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(this);
        // The filter needs its action before onCreate registers the receiver; without it the
        // receiver would match nothing.
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
    }

    @Override
    public void onDestroy() {
        // Removes the same receiver object before the base onDestroy, ending failure delivery.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the content is set, so onViewChanged rebinds
        // every field and rebuilds the letter list.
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

    public static GamePlayQuestionActivity_.IntentBuilder_ intent(Context context) {
        return new GamePlayQuestionActivity_.IntentBuilder_(context);
    }

    public static GamePlayQuestionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GamePlayQuestionActivity_.IntentBuilder_(fragment);
    }

    public static GamePlayQuestionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GamePlayQuestionActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // If there are no extras or no gameId key, gameId keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(GAME_ID_EXTRA)) {
                // getInt yields 0 when the value under the key is not an Integer, so a mistyped
                // extra gives gameId 0 instead of an exception.
                gameId = extras_.getInt(GAME_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts are unchecked: a missing id leaves its field null, and a view of the wrong type
        // throws ClassCastException.
        mToolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_textview));
        mIntroductionTitleTextView = ((TextView) hasViews.findViewById(R.id.introduction_title_textview));
        mIntroductionContainer = hasViews.findViewById(R.id.introduction_relativelayout);
        mGameScoreView = ((GameScoreView) hasViews.findViewById(R.id.gamescoreview));
        mGameTimerView = ((GameTimerView) hasViews.findViewById(R.id.gametimerview));
        mQuestionContainer = hasViews.findViewById(R.id.question_scrollview);
        mIntroductionTextView = ((TextView) hasViews.findViewById(R.id.introduction_textview));
        mQuestionTextView = ((TextView) hasViews.findViewById(R.id.question_textview));
        mAnswerContainerBottom = ((ViewGroup) hasViews.findViewById(R.id.answer_container_bottom_linearlayout));
        mAnswerEditText = ((EditText) hasViews.findViewById(R.id.answer_edittext));
        mQuestionButton = ((Button) hasViews.findViewById(R.id.view_question_button));
        mBackToIntroductionTextView = ((TextView) hasViews.findViewById(R.id.back_to_introduction_textview));
        // In the annotation's order; ids missing from the layout are skipped.
        mGuessedLetterViews = new ArrayList<GuessedLetterView>();
        // A new list replaces the old one on each view change; e.g. a layout with letters 1 to 8
        // gives eight entries, index 0 being question_letter_1, so list size need not be 12.
        for (int id : new int[] {
                R.id.question_letter_1, R.id.question_letter_2, R.id.question_letter_3,
                R.id.question_letter_4, R.id.question_letter_5, R.id.question_letter_6,
                R.id.question_letter_7, R.id.question_letter_8, R.id.question_letter_9,
                R.id.question_letter_10, R.id.question_letter_11, R.id.question_letter_12 }) {
            GuessedLetterView view = ((GuessedLetterView) hasViews.findViewById(id));
            if (view != null) {
                mGuessedLetterViews.add(view);
            }
        }
        {
            // A click handler is attached only if its view exists; search_button and pass_button
            // are not kept in fields and are only wired to onClickSearch and onClickPass.
            View view = hasViews.findViewById(R.id.view_question_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePlayQuestionActivity_.this.onClickViewQuestion();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.back_to_introduction_textview);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePlayQuestionActivity_.this.onClickBackToIntroduction();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.search_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePlayQuestionActivity_.this.onClickSearch();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.pass_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePlayQuestionActivity_.this.onClickPass();
                    }
                });
            }
        }
        // Runs last, so every field is bound.
        onAfterViews();
    }

    @Override
    public void updateViews() {
        // On the main thread the base updateViews runs directly; from any other thread it is
        // posted to handler_ and runs later, after this call has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateViews();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // Calling GamePlayQuestionActivity_.super skips this override, so the posted
                    // runnable neither rechecks the thread nor posts again.
                    GamePlayQuestionActivity_.super.updateViews();
                }
            });
        }
    }

    @Override
    public void sendQuestion() {
        // sendQuestion gets the same treatment, so it can be called from a background thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.sendQuestion();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    GamePlayQuestionActivity_.super.sendQuestion();
                }
            });
        }
    }

    /**
     * Builds the intent. Started from a fragment, the result goes to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GamePlayQuestionActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GamePlayQuestionActivity_.class);
        }

        /**
         * The context comes from fragment.getActivity, which is null while the fragment is
         * detached.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GamePlayQuestionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GamePlayQuestionActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, platform fragment, activity context, else plain
         * startActivity, where requestCode is dropped since no result can come back. The support
         * fragment path passes no lastOptions.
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
         * Stored as an int, matching getInt in injectExtras_; e.g. gameId(7) gives gameId 7 after
         * creation.
         */
        public GamePlayQuestionActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }
    }
}
