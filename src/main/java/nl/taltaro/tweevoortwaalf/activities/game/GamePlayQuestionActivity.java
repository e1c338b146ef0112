/*
 * Plays one question of a game: onAfterViews loads the game, starts the question through
 * GameService and fills the introduction, question and twelve letter views, then steps a state
 * manager from INITIAL to INTRODUCTION. The player moves between introduction and question, and
 * can answer, pass after confirmation, or open the search screen. A successful answer or pass
 * replaces mGameQuestion with the recorded result, and sendQuestion then uploads it, closing the
 * screen on success. The timers run from onResume until onPause, and are rebuilt from the stored
 * start time each time. One enables the question button after the configured introduction wait;
 * the other passes the question automatically when the round time runs out.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.animation.Animation;
import nl.taltaro.tweevoortwaalf.animation.animations.ViewAnimation;
import nl.taltaro.tweevoortwaalf.data.rest.RequestException;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.statemanager.StateManager;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;
import nl.taltaro.tweevoortwaalf.views.letters.GuessedLetterView;
import nl.obrorex.codex.listeners.OnEditorActionListenerBuilder;
import nl.obrorex.codex.timer.Timer;
import nl.obrorex.codex.utils.ActivityUtils;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_game_play_question)
public class GamePlayQuestionActivity extends LoginActivity
{
    private static final Logger sLogger = LoggerFactory.getLogger(GamePlayQuestionActivity.class);

    /**
     * Game id taken from the launching intent; it is also forwarded to the search screen and used
     * to pick the tracking identifier.
     */
    @Extra
    protected int gameId;

    @ViewById(R.id.toolbar_title_textview)
    protected TextView mToolbarTitleTextView;

    @ViewById(R.id.introduction_title_textview)
    protected TextView mIntroductionTitleTextView;

    @ViewById(R.id.introduction_relativelayout)
    protected View mIntroductionContainer;

    @ViewById(R.id.gamescoreview)
    protected GameScoreView mGameScoreView;

    @ViewById(R.id.gametimerview)
    protected GameTimerView mGameTimerView;

    @ViewById(R.id.question_scrollview)
    protected View mQuestionContainer;

    @ViewById(R.id.introduction_textview)
    protected TextView mIntroductionTextView;

    @ViewById(R.id.question_textview)
    protected TextView mQuestionTextView;

    @ViewById(R.id.answer_container_bottom_linearlayout)
    protected ViewGroup mAnswerContainerBottom;

    @ViewById(R.id.answer_edittext)
    protected EditText mAnswerEditText;

    @Bean
    protected GameService mGameService;

    /**
     * Twelve letter views, matched by index to the game's questions sorted by ordering in
     * onAfterViews.
     */
    @ViewsById({
            R.id.question_letter_1,
            R.id.question_letter_2,
            R.id.question_letter_3,
            R.id.question_letter_4,
            R.id.question_letter_5,
            R.id.question_letter_6,
            R.id.question_letter_7,
            R.id.question_letter_8,
            R.id.question_letter_9,
            R.id.question_letter_10,
            R.id.question_letter_11,
            R.id.question_letter_12,
    })
    protected List<GuessedLetterView> mGuessedLetterViews;

    @Bean
    protected RemoteConfigurationService mRemoteConfigurationService;

    @ViewById(R.id.view_question_button)
    protected Button mQuestionButton;

    @ViewById(R.id.back_to_introduction_textview)
    protected TextView mBackToIntroductionTextView;

    /**
     * Both are set in onAfterViews; mGameQuestion is later swapped for the question returned by
     * playing or passing, so sendQuestion uploads the latest recorded result.
     */
    private Game mGame;
    private GameQuestion mGameQuestion;

    /**
     * Phases of the screen: INITIAL hides the question and the answer bar instantly, and the moves
     * between INTRODUCTION and QUESTION slide them in or out.
     */
    private enum State
    {
        INITIAL,
        INTRODUCTION,
        QUESTION,
    }

    private StateManager<State> mStateManager = new StateManager<>();

    /**
     * Null while not running; startTimers and stopTimers stop and clear any existing instance
     * before going on, so at most one of each runs.
     */
    private Timer mQuestionEnableTimer = null;
    private Timer mGameTimerFinishedTimer = null;

    @Override
    public void onResume()
    {
        super.onResume();

        // data could not be loaded, the activity is already finishing
        if (mGameQuestion == null)
        {
            return;
        }

        // A null local_end_time means the question is still open, so the timers are rebuilt from
        // the stored start time. An end time with local_lock means a result was recorded but not
        // yet sent, so sending is retried.
        if (mGameQuestion.local_end_time == null)
        {
            startTimers();
        }
        else if (mGameQuestion.local_lock)
        {
            sendQuestion();
        }
    }

    @Override
    public void onPause()
    {
        // With both timers stopped, neither the button enable nor the auto-pass fires in the
        // background; onResume recomputes both from the stored start time, so pausing does not
        // extend the round.
        stopTimers();

        super.onPause();
    }

    @AfterViews
    protected void onAfterViews()
    {
        try
        {
            mGame = mGameService.getGame(gameId);
            if (mGame == null)
            {
                throw new Exception("game not found");
            }

            // A null from either lookup is turned into an exception so that one catch block logs
            // the failure and closes the screen.
            mGameQuestion = mGameService.startQuestion(mGame);
            if (mGameQuestion == null)
            {
                throw new Exception("game question not found");
            }

            mGameScoreView.update(mGame, mGameQuestion);
            mGameTimerView.update(mGame, mGameQuestion);
        }
        catch (Exception e)
        {
            sLogger.error("failed to retrieve data for game id {}: {}", gameId, e.getMessage());

            // finish is skipped when the activity is already destroyed.
            if (!isDestroyedCompat())
            {
                finish();
            }

            // Returning skips the view and state setup below, which depends on mGame and
            // mGameQuestion being loaded.
            return;
        }

        mIntroductionTextView.setText(mGameQuestion.question.introduction);
        mQuestionTextView.setText(mGameQuestion.question.question);

        GameQuestion current_question = mGameService.getCurrentGameQuestion(mGame);
        // Letter view i gets the question at index i of this list, together with the game's
        // current question.
        List<GameQuestion> questions = mGameService.getQuestions(mGame, "ordering", true);
        for (int i = 0; i < mGuessedLetterViews.size(); i++)
        {
            GuessedLetterView view = mGuessedLetterViews.get(i);
            view.update(mGame, questions.get(i), current_question);
        }

        // Both the return key and the IME send action submit the answer; empty text shows an error
        // dialog instead of calling playQuestion.
        new OnEditorActionListenerBuilder(mAnswerEditText)
                .addReturnKeyAction()
                .addActionId(EditorInfo.IME_ACTION_SEND)
                .build(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ActivityUtils.hideSoftKeyBoard(mAnswerEditText);

                        String answer = mAnswerEditText.getText().toString();
                        if (answer.isEmpty())
                        {
                            Dialogs.show(GamePlayQuestionActivity.this, R.string.error_no_answer);
                        }
                        else
                        {
                            playQuestion(answer);
                        }
                    }
                });

        // Each container gets an instant hide ending GONE for INITIAL, a slide up that makes it
        // VISIBLE first, and a slide down that ends GONE.
        Animation answer_container_init_view_animation = ViewAnimation.builder(mAnswerContainerBottom, R.anim.move_down_instantly)
                .onEndVisibility(View.GONE)
                .build();

        Animation keyboard_up_view_animation = ViewAnimation.builder(mAnswerContainerBottom, R.anim.move_up)
                .onStartVisibility(View.VISIBLE)
                .build();

        Animation keyboard_down_view_animation = ViewAnimation.builder(mAnswerContainerBottom, R.anim.move_down)
                .onStartVisibility(View.VISIBLE)
                .onEndVisibility(View.GONE)
                .build();

        Animation question_init_view_animation = ViewAnimation.builder(mQuestionContainer, R.anim.move_down_instantly)
                .onEndVisibility(View.GONE)
                .build();

        Animation question_show_view_animation = ViewAnimation.builder(mQuestionContainer, R.anim.move_up)
                .onStartVisibility(View.VISIBLE)
                .build();

        Animation question_hide_view_animation = ViewAnimation.builder(mQuestionContainer, R.anim.move_down)
                .onStartVisibility(View.VISIBLE)
                .onEndVisibility(View.GONE)
                .build();

        Animation introduction_button_fade_in_animation = new ViewAnimation(mBackToIntroductionTextView, R.anim.fade_in);
        Animation introduction_button_fade_out_animation = new ViewAnimation(mBackToIntroductionTextView, R.anim.fade_out);

        // Every state change refreshes the title through updateViews; the animations registered
        // below run only on entering INITIAL or on the matching transition.
        mStateManager.onStateChanged(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateViews();
                    }
                })
                .onEnter(
                        State.INITIAL,
                        answer_container_init_view_animation.toRunnable(),
                        question_init_view_animation.toRunnable())
                .onTransition(
                        State.INTRODUCTION,
                        State.QUESTION,
                        keyboard_up_view_animation.toRunnable(),
                        introduction_button_fade_in_animation.toRunnable(),
                        question_show_view_animation.toRunnable())
                .onTransition(
                        State.QUESTION,
                        State.INTRODUCTION,
                        keyboard_down_view_animation.toRunnable(),
                        introduction_button_fade_out_animation.toRunnable(),
                        question_hide_view_animation.toRunnable(),
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ActivityUtils.hideSoftKeyBoard(mAnswerEditText);
                            }
                        })
                .start(State.INITIAL);

        // No actions are registered for INITIAL to INTRODUCTION, so this step only fires the
        // state-change callback that sets the title.
        mStateManager.transition(State.INTRODUCTION);
    }

    @Override
    public void onBackPressed()
    {
        // back navigation is disabled while a question is being played
    }

    /**
     * With REUSE the body runs at once when called on the UI thread and is posted to it otherwise;
     * an ordering of 3 is formatted into the game_question_title string.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateViews()
    {
        /** update toolbar title */
        mToolbarTitleTextView.setText(getString(R.string.game_question_title, mGameQuestion.ordering));
    }

    /**
     * The button stays disabled until mQuestionEnableTimer fires, so this transition cannot happen
     * before the introduction wait ends.
     */
    @Click(R.id.view_question_button)
    protected void onClickViewQuestion()
    {
        mStateManager.transition(State.QUESTION);
    }

    @Click(R.id.back_to_introduction_textview)
    protected void onClickBackToIntroduction()
    {
        mStateManager.transition(State.INTRODUCTION);
    }

    /**
     * The search screen opens on top of this one; onPause stops the timers and onResume restarts
     * them from the stored start time, so time spent searching still counts.
     */
    @Click(R.id.search_button)
    protected void onClickSearch()
    {
        GameSearchActivity_.intent(this)
                .gameId(gameId)
                .start();
    }

    @Click(R.id.pass_button)
    protected void onClickPass()
    {
        confirmPassQuestion();
    }

    /**
     * Only the yes button records a pass; cancel just closes the dialog and the question stays
     * open.
     */
    protected void confirmPassQuestion()
    {
        Dialogs.create(this, R.string.dialog_question_pass_confirmation)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        passQuestion();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Also called by the round timer without confirmation. On failure the error is shown and the
     * screen stays open with nothing sent.
     */
    protected void passQuestion()
    {
        mGameService.passQuestion(this, mGame, new UiThreadCallback<GameQuestion>()
        {
            @Override
            public void onSuccessUiThread(GameQuestion question)
            {
                mGameQuestion = question;

                sendQuestion();
            }

            @Override
            public void onFailureUiThread(Throwable caught)
            {
                if (!isDestroyedCompat())
                {
                    ErrorDialogs.show(GamePlayQuestionActivity.this, R.string.error_saving_game, caught);
                }
            }
        });
    }

    /**
     * Surrounding whitespace is trimmed before saving, so "  boom " is stored as "boom".
     */
    private void playQuestion(final String answer)
    {
        mGameService.playQuestion(this, mGame, answer.trim(), new UiThreadCallback<GameQuestion>()
        {
            @Override
            public void onSuccessUiThread(GameQuestion gameQuestion)
            {
                mGameQuestion = gameQuestion;

                sendQuestion();
            }

            @Override
            public void onFailureUiThread(Throwable caught)
            {
                if (!isDestroyedCompat())
                {
                    ErrorDialogs.show(GamePlayQuestionActivity.this, R.string.error_saving_game, caught);
                }
            }
        });
    }

    /**
     * The progress dialog is hidden in both callbacks while the activity is alive. REUSE lets
     * onResume and the retry buttons call this directly on the UI thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void sendQuestion()
    {
        showProgressDialog(R.string.progress_dialog_sending);

        // On success the screen closes, because the result has been uploaded.
        mGameService.sendQuestion(this, mGame, mGameQuestion, new UiThreadCallback<Void>()
        {
            @Override
            public void onSuccessUiThread(Void object)
            {
                if (!isDestroyedCompat())
                {
                    hideProgressDialog();

                    finish();
                }
            }

            @Override
            public void onFailureUiThread(Throwable caught)
            {
                if (!isDestroyedCompat())
                {
                    hideProgressDialog();

                    try
                    {
                        // Rethrowing the failure inside try dispatches on its type: a
                        // RequestException is handled by its code, and any other Throwable goes to
                        // the retry dialog below.
                        throw caught;
                    }
                    catch (RequestException e)
                    {
                        if (e.getCode() == 7010)
                        {
                            // For code 7010 the dialog cannot be cancelled and its OK button
                            // closes the screen without resending.
                            ErrorDialogs.createDialog(GamePlayQuestionActivity.this, R.string.error_send_game_failed, caught)
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                        else
                        if (e.getCode() == 2000)
                        {
                            ErrorDialogs.createDialog(GamePlayQuestionActivity.this, R.string.error_send_game_failed, caught)
                                    .show();

                            mGameService.resetQuestion(mGameQuestion);
                        }
                        else
                        {
                            // For any other request code a non-cancelable dialog offers only
                            // retry, so the player resends until it succeeds or hits a different
                            // case.
                            ErrorDialogs.createDialog(GamePlayQuestionActivity.this, R.string.error_send_game_failed, caught)
                                    .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            sendQuestion();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    catch (Throwable e)
                    {
                        // Failures that are not a RequestException get the same retry-only dialog.
                        ErrorDialogs.createDialog(GamePlayQuestionActivity.this, R.string.error_send_game_failed, caught)
                                .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        sendQuestion();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Called from onResume while the question has no end time; both delays are measured from
     * local_start_time, so recreating the timers after a pause keeps the original deadline.
     */
    private void startTimers()
    {
        RemoteConfiguration configuration = mRemoteConfigurationService.getConfiguration();

        long now = new Date().getTime();

        if (mQuestionEnableTimer != null)
        {
            mQuestionEnableTimer.stop();
            mQuestionEnableTimer = null;
        }

        // With an introduction_wait_time of 10 and 4000 ms since the start, the button waits 10000
        // - 4000 = 6000 ms; after 15000 ms the result -5000 is clamped to 0 and the button is
        // enabled at once.
        long score_millis_passed = now - mGameQuestion.local_start_time;
        long question_button_wait_time = configuration.introduction_wait_time * 1000L - score_millis_passed;
        question_button_wait_time = Math.max(0L, question_button_wait_time);

        // The button is disabled before the timer starts, so even a zero wait leaves it disabled
        // until the timer callback runs.
        mQuestionButton.setEnabled(false);
        mQuestionEnableTimer = Timer.builder(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isDestroyedCompat())
                        {
                            // The enable is skipped once the activity is destroyed, and the timer
                            // runs on the UI thread so the button can be touched safely.
                            mQuestionButton.setEnabled(true);
                        }
                    }
                }, question_button_wait_time)
                .threadType(Timer.ThreadType.UI)
                .build();
        mQuestionEnableTimer.start();

        if (mGameTimerFinishedTimer != null)
        {
            mGameTimerFinishedTimer.stop();
            mGameTimerFinishedTimer = null;
        }

        final User player = getLoginService().getUser();
        // The remaining round time comes from GameHelper.getTimeLocal for the logged-in player,
        // and the game timer fires after that many milliseconds.
        float round_time = GameHelper.getTimeLocal(mGame, mGameQuestion, player);
        // Scaled before the cast, so a round_time of 12.7 gives 12700 ms.
        long millis_offset = (long)(round_time * 1000L);
        mGameTimerFinishedTimer = Timer.builder(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // An end time means a result was already recorded by an answer or a pass,
                        // so the automatic pass is skipped.
                        if (mGameQuestion.local_end_time == null)
                        {
                            passQuestion();
                        }
                    }
                }, millis_offset)
                .build();
        mGameTimerFinishedTimer.start();
    }

    private void stopTimers()
    {
        // Each timer is stopped and nulled on its own, so calling this twice or before startTimers
        // does nothing.
        if (mQuestionEnableTimer != null)
        {
            mQuestionEnableTimer.stop();
            mQuestionEnableTimer = null;
        }

        if (mGameTimerFinishedTimer != null)
        {
            mGameTimerFinishedTimer.stop();
            mGameTimerFinishedTimer = null;
        }
    }

    @Override
    public String getTrackableIdentifier()
    {
        // Only a game that loads and is SINGLEPLAYER returns the solo identifier; a zero id, any
        // failure or any other type falls through to the multiplayer one.
        if  (gameId != 0)
        {
            try
            {
                Game game = mGameService.getGame(gameId);
                Game.Type type = GameHelper.getType(game);
                if (type == Game.Type.SINGLEPLAYER)
                {
                    return "solospel.vraag";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return "multiplayer.vraag";
    }
}
