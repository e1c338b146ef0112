/*
 * Runs the word-guessing phase of a game, where the player must enter a 12-letter answer before a
 * countdown ends. During creation, onAfterViews loads the game by its id, marks guessing as
 * started, fills the score, timer and letter views, and wires the keyboard's send action. On
 * resume, a game with no local word end time starts the countdown and the sound; any other game
 * goes straight to sending the word. A confirmed guess runs guessWord and then sendWord, which
 * finishes the screen; an expired countdown runs the same path with a null word. The loaded game
 * and the single countdown timer are the state every step shares.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;
import nl.taltaro.tweevoortwaalf.views.letters.BoughtLetterView;
import nl.taltaro.tweevoortwaalf.views.letters.BuyableLetterView;
import nl.obrorex.codex.listeners.OnEditorActionListenerBuilder;
import nl.obrorex.codex.timer.Timer;
import nl.obrorex.codex.utils.ActivityUtils;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_game_play_word)
public class GamePlayWordActivity extends LoginActivity {
    private static final Logger sLogger = LoggerFactory.getLogger(GamePlayWordActivity.class);

    @Extra
    protected int gameId;

    @Bean
    protected GameService mGameService;
    @Bean
    protected RemoteConfigurationService mRemoteConfigurationService;

    /**
     * Filled in question order: the view at index i shows the i-th question sorted by its ordering
     * column.
     */
    @ViewsById({ R.id.letter_block_small_1, R.id.letter_block_small_2, R.id.letter_block_small_3,
            R.id.letter_block_small_4, R.id.letter_block_small_5, R.id.letter_block_small_6,
            R.id.letter_block_small_7, R.id.letter_block_small_8, R.id.letter_block_small_9,
            R.id.letter_block_small_10, R.id.letter_block_small_11, R.id.letter_block_small_12 })
    protected List<BuyableLetterView> mBottomLetterBlocks;

    /**
     * Indexed by question.position - 1, so each question's position must lie in 1..12.
     */
    @ViewsById({ R.id.positioned_letter_view_1, R.id.positioned_letter_view_2,
            R.id.positioned_letter_view_3, R.id.positioned_letter_view_4,
            R.id.positioned_letter_view_5, R.id.positioned_letter_view_6,
            R.id.positioned_letter_view_7, R.id.positioned_letter_view_8,
            R.id.positioned_letter_view_9, R.id.positioned_letter_view_10,
            R.id.positioned_letter_view_11, R.id.positioned_letter_view_12 })
    protected List<BoughtLetterView> mTopLetterBlocks;

    @ViewById(R.id.gametimerview)
    protected GameTimerView mGameTimerView;
    @ViewById(R.id.gamescoreview)
    protected GameScoreView mGameScoreView;

    @ViewById(R.id.answer_edittext)
    protected EditText mAnswerEditText;

    /**
     * Created in onCreate, started on resume, paused on pause and released in onDestroy; each use
     * sits in try/catch, so a failed creation only prints a stack trace.
     */
    private MediaPlayer mMediaPlayer;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<GameQuestion, Integer> mGameQuestionDao;

    @Pref
    protected Preferences_ mPreferences;

    /**
     * Set in onAfterViews and read by every later step, including onResume and the timer callback.
     */
    private Game mGame;

    /**
     * At most one countdown exists at a time; startTimers stops any earlier one before building a
     * new one.
     */
    private Timer mGameTimerFinishedTimer = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The stored volume is applied to both the left and right channels.
            final float volume = mPreferences.audioVolume().get();
            mMediaPlayer = MediaPlayer.create(this, R.raw.word);
            mMediaPlayer.setVolume(volume, volume);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The game's local word end time decides the branch: while it is null the timer runs from
        // the time left; once it is set, resuming only repeats the send.
        if (mGame.local_word_end_time == null) {
            startTimers();
            try {
                mMediaPlayer.start();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            sendWord();
        }
    }

    @Override
    public void onPause() {
        // The countdown is stopped here and rebuilt on resume from the time then remaining, so it
        // cannot fire while the screen is paused.
        stopTimers();
        try {
            mMediaPlayer.pause();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // The player is stopped before release and the field is cleared afterwards.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @AfterViews
    protected void onAfterViews() {
        try {
            mGame = mGameService.getGame(gameId);

            // Runs before the views are filled, so they show the game after guessing has been
            // marked as started.
            mGameService.startGuessingWord(mGame);

            mGameScoreView.update(mGame, null);
            mGameTimerView.update(mGame, null);

            // Both the return key and the IME send action run this runnable, which hides the
            // keyboard and passes the trimmed text on for confirmation.
            new OnEditorActionListenerBuilder(mAnswerEditText).addReturnKeyAction()
                    .addActionId(EditorInfo.IME_ACTION_SEND).build(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.hideSoftKeyBoard(mAnswerEditText);
                            final String answer = mAnswerEditText.getText().toString().trim();
                            confirmGuessWord(answer);
                        }
                    });

            updateLetterViews();
        } catch (final Exception e) {
            e.printStackTrace();
            sLogger.error("failed to retrieve data for game id {}", gameId);
            // Any failure while loading or setting up closes the screen, unless the activity is
            // already destroyed.
            if (!isDestroyedCompat()) {
                finish();
            }
        }
    }

    /**
     * Back is ignored, so the screen closes only after a successful send or through the error
     * paths that call finish.
     */
    @Override
    public void onBackPressed() {
        // This is not allowed
    }

    /**
     * REUSE runs the method at once when called on the UI thread and posts it there otherwise, so
     * the broadcast receiver can call it safely.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateLetterViews() {
        try {
            // The game's questions are sorted by ordering, ascending, to match the bottom row.
            final List<GameQuestion> questions = mGameQuestionDao.queryBuilder()
                    .orderBy("ordering", true).where()
                    .eq("game_id", mGame.id).query();

            // Both view lists hold exactly 12 views, so any other question count closes the screen
            // instead of filling the blocks.
            if (questions.size() != 12) {
                sLogger.error("only found {}/12 questions for {}", questions.size(), mGame);
                finish();
            } else {
                for (int i = 0; i < 12; i++) {
                    final BuyableLetterView bottom_view = mBottomLetterBlocks.get(i);

                    final GameQuestion question = questions.get(i);

                    // For example, a question with position 3 fills the top view at index 2.
                    final BoughtLetterView top_view = mTopLetterBlocks.get(question.position - 1);

                    bottom_view.update(mGame, question);
                    top_view.update(mGame, question);
                }
            }
        } catch (final SQLException e) {
            e.printStackTrace();
            // Without its questions the screen cannot be laid out either, so it closes.
            finish();
        }
    }

    private void confirmGuessWord(final String word) {
        // The length is checked on the trimmed text, so a 9-letter entry only shows the length
        // error and nothing is saved.
        if (word.length() != 12) {
            Dialogs.create(GamePlayWordActivity.this, R.string.error_title_answer_incorrect_length,
                    R.string.error_answer_incorrect_length)
                    .setPositiveButton(R.string.button_ok, null).show();
        } else {
            final String title = getString(R.string.dialog_confirm_question_title);
            // The confirmation message repeats the entered word so the player can check it before
            // it is submitted.
            final String message = getString(R.string.dialog_confirm_question_message, word);
            Dialogs.create(GamePlayWordActivity.this, title, message)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            guessWord(word);
                        }
                    }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void guessWord(final String word) {
        // On success the answer is sent at once; on failure an error dialog shows and the screen
        // stays open, so the player can confirm a guess again.
        mGameService.guessWord(mGame, word, new UiThreadCallback<Void>() {
            @Override
            public void onSuccessUiThread(final Void object) {
                sendWord();
            }

            @Override
            public void onFailureUiThread(final Throwable caught) {
                if (!isDestroyedCompat()) {
                    ErrorDialogs.show(GamePlayWordActivity.this, R.string.error_saving_game, caught);
                }
            }
        });
    }

    private void sendWord() {
        // The progress dialog stays up until the callback arrives: on success the screen hides it
        // and finishes, and on failure it hides it and shows the error, leaving the screen open.
        if (!isDestroyedCompat()) {
            showProgressDialog(R.string.progress_dialog_sending);
        }
        mGameService.sendWord(this, mGame, new UiThreadCallback<Void>() {
            @Override
            public void onSuccessUiThread(final Void object) {
                if (!isDestroyedCompat()) {
                    hideProgressDialog();
                    finish();
                }
            }

            @Override
            public void onFailureUiThread(final Throwable caught) {
                if (!isDestroyedCompat()) {
                    hideProgressDialog();
                    ErrorDialogs.show(GamePlayWordActivity.this, R.string.error_send_game_failed, caught);
                }
            }
        });
    }

    private void sendTimeout() {
        // Runs when the countdown ends; a null word is recorded, then it follows the same send
        // path as a confirmed guess.
        mGameService.guessWord(mGame, null, new UiThreadCallback<Void>() {
            @Override
            public void onSuccessUiThread(final Void object) {
                sendWord();
            }

            @Override
            public void onFailureUiThread(final Throwable caught) {
                if (!isDestroyedCompat()) {
                    ErrorDialogs.show(GamePlayWordActivity.this, R.string.error_saving_game, caught);
                }
            }
        });
    }

    /**
     * A local broadcast sent under this action when a letter is bought redraws the blocks with the
     * new state.
     */
    @Receiver(actions = "nl.taltaro.tweevoortwaalf.data.services.GameService.BOUGHT_LETTER", local = true)
    protected void onBoughtLetter() {
        updateLetterViews();
    }

    private void startTimers() {
        if (mGameTimerFinishedTimer != null) {
            mGameTimerFinishedTimer.stop();
            mGameTimerFinishedTimer = null;
        }
        final User player = getLoginService().getUser();
        // The remaining time is counted in seconds for the logged-in player; the cast drops the
        // fraction before multiplying, so 12.7 s becomes 12000 ms.
        final float time_left = GameHelper.getTimeLocal(mGame, null, player);
        final long millis_left = (long)time_left * 1000L;
        mGameTimerFinishedTimer = Timer.builder(new Runnable() {
            @Override
            public void run() {
                sendTimeout();
            }
        }, millis_left).build();
        mGameTimerFinishedTimer.start();
    }

    private void stopTimers() {
        // The timer is only stopped here, not cleared; the next startTimers stops it again and
        // replaces it.
        if (mGameTimerFinishedTimer != null) {
            mGameTimerFinishedTimer.stop();
        }
    }

    @Override
    public String getTrackableIdentifier() {
        String identifier = null;
        // Returns null until the game is loaded and while no user is logged in; after that,
        // single-player games and all other types get separate identifiers.
        if (mGame != null && getLoginService().isLoggedIn()) {
            final Game.Type type = GameHelper.getType(mGame);
            identifier = type == Game.Type.SINGLEPLAYER ? "solospel.woord" : "multiplayer.woord";
        }
        return identifier;
    }
}
