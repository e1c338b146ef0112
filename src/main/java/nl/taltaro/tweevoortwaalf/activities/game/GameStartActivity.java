/*
 * Shows the status of one game, identified by the gameId extra, and offers the next action for the
 * logged-in player. After the views are bound, onAfterViews loads the game from local storage so
 * the screen can draw at once, then asks the server for an update. A successful update reloads and
 * redraws; a failed one shows an error and closes the screen. updateViews picks one of three
 * helpers by game state; each sets the main text, the primary button label and which of the check,
 * nudge, share and pause buttons are visible. onClickPrimaryButton works out the state again and
 * starts the word screen, the question screen or a game-creation screen. The fields mGame and
 * mGameQuestion are shared by all of these and are set only by updateGameLocal, which runs before
 * every redraw.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameQuestionHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.fragments.game.GameCreateFragment_;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.dialogs.SocialMediaDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on LoginActivity for getLoginService, showProgressDialog, hideProgressDialog and
 * isDestroyedCompat.
 */
@EActivity(R.layout.activity_game_start)
public class GameStartActivity extends LoginActivity
{
    private static final Logger sLogger = LoggerFactory.getLogger(GameStartActivity.class);

    /**
     * Filled from the launching intent by AndroidAnnotations. Every local lookup, remote update
     * and started activity in this class uses this id.
     */
    @Extra
    protected int gameId;

    /**
     * The views below are bound only after the layout is inflated, so code that touches them must
     * run from onAfterViews or later.
     */
    @ViewById(R.id.primary_button)
    protected TextView mPrimaryButton;
    @ViewById(R.id.gamescoreview)
    protected GameScoreView mGameScoreView;
    @ViewById(R.id.gametimerview)
    protected GameTimerView mGameTimerView;
    @ViewById(R.id.avatar_roundedimageview)
    protected RoundedImageView mAvatarRoundedImageView;
    @ViewById(R.id.top_textview)
    protected TextView mPrimaryTextView;
    @ViewById(R.id.opponent_score_row)
    protected View mOpponentScoreRow;
    @ViewById(R.id.opponent_gamescoreview)
    protected GameScoreView mOpponentGameScoreView;
    @ViewById(R.id.opponent_gametimerview)
    protected GameTimerView mOpponentGameTimerView;
    @ViewById(R.id.avatar_roundedimageview_opponent)
    protected RoundedImageView mOpponentAvatarRoundedImageView;
    @ViewById(R.id.check_button)
    protected TextView mCheckButton;
    @ViewById(R.id.nudge_button)
    protected TextView mNudgeButton;
    @ViewById(R.id.share_button)
    protected TextView mShareButton;
    @ViewById(R.id.pause_button)
    protected TextView mPauseButton;

    @Bean
    protected GameService mGameService;
    @Bean
    protected RemoteConfigurationService mRemoteConfigurationService;


    /**
     * Read by every redraw and click handler. Only updateGameLocal assigns them. If its lookup
     * throws, they keep their earlier values, which are null before the first successful load.
     */
    private Game mGame;
    private GameQuestion mGameQuestion;

    @AfterViews
    protected void onAfterViews()
    {
        // The local load runs before the remote request so the views have data while the network
        // call is pending. The remote callback then reloads and redraws.
        updateGameLocal();
        updateGameRemote();

        initViews();
        updateViews();
    }

    /**
     * REUSE propagation runs the body directly when the caller is already on the UI thread and
     * posts it otherwise. The same applies to updateGameLocal and updateViews.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initViews()
    {
        mGameTimerView.update(mGame, mGameQuestion);
        mGameScoreView.update(mGame, mGameQuestion);

        User player = getLoginService().getUser();
        // The remote avatar is loaded only for a non-empty URL. The empty-avatar drawable is the
        // placeholder while loading and the image when there is no avatar.
        if(player != null && player.avatar != null && !player.avatar.isEmpty()) {
            UrlImageViewHelper.setUrlDrawable(mAvatarRoundedImageView, player.avatar, R.drawable.avatar_empty_large);
        } else {
            mAvatarRoundedImageView.setImageResource(R.drawable.avatar_empty_large);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only the local copy is reloaded here, with no network request. Returning from the play
        // screens therefore redraws from whatever is stored locally.
        updateGameLocal();

        initViews();
        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a game creation that returns RESULT_OK closes this screen. PLAY_GAME results do
        // nothing here, so the redraw in onResume is what shows the new progress.
        if(requestCode == ActivityResult.CREATE_GAME.ordinal() && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateGameLocal()
    {
        // Any exception from either lookup is printed and swallowed. The screen then redraws with
        // the previous game and question.
        try {
            mGame = mGameService.getGame(gameId);
            mGameQuestion = mGameService.getCurrentGameQuestion(mGame);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGameRemote()
    {
        // Both callback paths below hide this dialog. On failure it stays up until the error
        // dialog is dismissed.
        showProgressDialog(R.string.progress_dialog_loading);

        // The game passed to onSuccessUiThread is not used. The screen re-reads through
        // updateGameLocal, the same path every other redraw takes.
        mGameService.updateGame(this, gameId, new UiThreadCallback<Game>() {
            @Override
            public void onSuccessUiThread(Game game)
            {
                hideProgressDialog();

                updateGameLocal();

                initViews();
                updateViews();
            }

            @Override
            public void onFailureUiThread(Throwable caught)
            {
                sLogger.debug("failed to update game: {}", caught.getMessage());

                ErrorDialogs.createDialog(GameStartActivity.this, R.string.error_game_data_update, caught)
                        .show()
                        .continueWith(new Continuation<DialogInterface, Void>() {
                            @Override
                            public Void then(Task<DialogInterface> dialog) throws Exception {
                                // Finish the activity when the dialog is dismissed, unless we're already dead
                                if(!isDestroyedCompat()) {
                                    // The progress dialog is hidden here rather than when the
                                    // error appears, so it stays behind the error dialog until the
                                    // dismissal closes the activity.
                                    hideProgressDialog();
                                    finish();
                                }

                                return null;
                            }
                        });
            }
        });
    }

    /**
     * State and substate are derived again from mGame at click time, not from the button label.
     */
    @Click(R.id.primary_button)
    protected void onClickPrimaryButton()
    {
        User player = getLoginService().getUser();

        Game.State state = GameHelper.getState(mGame);
        Game.Substate substate = GameHelper.getSubstate(mGame, player);

        if(Game.State.PLAYING.equals(state)) {
            if(Game.Substate.WORD.equals(substate)) {
                GamePlayWordActivity_.intent(this)
                        .gameId(gameId)
                        .startForResult(ActivityResult.PLAY_GAME.ordinal());
            } else if(Game.Substate.QUESTIONS.equals(substate)) {
                GamePlayQuestionActivity_.intent(this)
                        .gameId(gameId)
                        .startForResult(ActivityResult.PLAY_GAME.ordinal());
            } else if(Game.Substate.WAITING.equals(substate) || Game.Substate.TIMED_OUT.equals(substate)) {
                // WAITING and TIMED_OUT show the waiting label, so pressing the button only closes
                // the screen.
                finish();
            } else {
                sLogger.warn("Unhandled game state; state: {}, substate: {} -- finishing", state, substate);
                finish();
            }
        } else if(Game.State.FINISHED.equals(state)) {
            // For a finished game a creation screen is opened in a generic single-fragment host.
            // GAME_ID is added only when the player's round is below 3. For example, after round 2
            // the bundle carries GAME_ID; after round 3 it is empty.
            int previousRound;

            Bundle bundle = new Bundle();

            previousRound = GameHelper.getRound(mGame, player);

            if(previousRound < 3) {
                bundle.putInt("GAME_ID", gameId);
            }

            // Started for the CREATE_GAME result, so onActivityResult closes this screen once
            // creation returns RESULT_OK.
            SingleFragmentActionBarActivity_.intent(this)
                    .fragmentClass(GameCreateFragment_.class.getName())
                    .fragmentArguments(bundle)
                    .startForResult(ActivityResult.CREATE_GAME.ordinal());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateViews()
    {
        mGameTimerView.update(mGame, mGameQuestion);
        mGameScoreView.update(mGame, mGameQuestion);

        // The switch has no default branch. Any state not listed leaves the views as the previous
        // redraw set them.
        switch(GameHelper.getState(mGame)) {
            case UNKNOWN:
            case PRE_GAME:
                updateViewsPreGame();
                break;
            case PLAYING:
                updateViewsPlaying();
                break;
            case FINISHED:
                updateViewsFinished();
                break;
        }
    }

    private void updateViewsPreGame()
    {
        // Logged as an error because this screen has no layout for a game that has not started.
        // The activity then closes.
        sLogger.error("game state is {}", GameHelper.getState(mGame));

        // And finish for now.
        finish();
    }

    private void updateViewsPlaying()
    {
        User player = getLoginService().getUser();
        Game.Substate substate = GameHelper.getSubstate(mGame, player);

        // During play only the player's own score row is shown. The opponent row appears only in
        // updateViewsFinished for multiplayer games.
        mOpponentScoreRow.setVisibility(View.GONE);

        if(GameHelper.getType(mGame) == Game.Type.MULTIPLAYER) {
            int round = GameHelper.getRound(mGame, player);
            // The title shows the current round only for multiplayer games. Single-player games
            // keep the default title.
            String title = getString(R.string.game_round_title, round);
            setTitle(title);
        }

        switch(substate) {
            case WORD: {
                // The text starts with the result of the last played question: the letter earned,
                // a time-out, or no correct answer. The puzzle prompt follows. For example, letter
                // K from question 4 gives the received-letter message with K and 4, then a space
                // and the start-puzzle message. With no played question the text begins with the
                // space.
                GameQuestion last_played_question = mGameService.getLastPlayedGameQuestion(mGame);

                StringBuilder primary_text = new StringBuilder();

                if(last_played_question != null) {
                    String current_letter = GameQuestionHelper.getLetter(mGame, last_played_question, player);
                    if(current_letter != null) {
                        primary_text.append(getString(R.string.game_state_info_received_letter, current_letter, last_played_question.ordering));
                    } else {
                        if(GameQuestion.Status.TIMEOUT.equals(GameQuestionHelper.getStatus(mGame, last_played_question, player))) {
                            primary_text.append(getString(R.string.game_state_info_questions_timed_out));
                        } else {
                            primary_text.append(getString(R.string.game_state_info_no_questions_answered, last_played_question.ordering));
                        }
                    }
                }

                primary_text.append(' ').append(getString(R.string.game_state_info_start_puzzle));

                mPrimaryTextView.setText(primary_text);

                setPrimaryButtonState(PrimaryButtonState.PLAY_WORD);

                mCheckButton.setVisibility(View.GONE);
                mNudgeButton.setVisibility(View.GONE);
                mShareButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);

                break;
            }
            case QUESTIONS: {
                StringBuilder primary_text = new StringBuilder();

                // Unlike the WORD case, a missing letter here always uses the no-answer message;
                // timed-out questions are not reported separately.
                GameQuestion last_played_question = mGameService.getLastPlayedGameQuestion(mGame);
                if(last_played_question != null) {
                    String current_letter = GameQuestionHelper.getLetter(mGame, last_played_question, player);
                    if(current_letter != null) {
                        primary_text.append(getString(R.string.game_state_info_received_letter, current_letter, last_played_question.ordering));
                    } else {
                        primary_text.append(getString(R.string.game_state_info_no_questions_answered, last_played_question.ordering));
                    }
                }

                GameQuestion current_question = mGameService.getCurrentGameQuestion(mGame);
                // Falls back to question 1 when there is no current question, so the prompt always
                // has a number.
                int questionNumber = (current_question != null) ? current_question.ordering : 1;

                primary_text.append(' ').append(getString(R.string.game_state_info_play_question, questionNumber));

                mPrimaryTextView.setText(primary_text);

                setPrimaryButtonState(PrimaryButtonState.PLAY_QUESTION);

                mCheckButton.setVisibility(View.GONE);
                mNudgeButton.setVisibility(View.GONE);
                mShareButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);

                break;
            }
            case TIMED_OUT: {
                // A timed-out puzzle leaves only the nudge button. The primary button shows the
                // waiting label and just closes the screen.
                mPrimaryTextView.setText(R.string.game_state_info_puzzle_timed_out);

                setPrimaryButtonState(PrimaryButtonState.WAITING);

                mCheckButton.setVisibility(View.GONE);
                mNudgeButton.setVisibility(View.VISIBLE);
                mShareButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.GONE);

                break;
            }
            // The player is done and waits for the opponent. They can review answers or nudge the
            // opponent.
            case WAITING: {
                StringBuilder primary_text = new StringBuilder();

                // Inform the player on their correctness. "Did I do well?"
                if(GameHelper.answeredCorrect(mGame, player)) {
                    primary_text.append(getString(R.string.game_state_info_finished_correct));
                } else {
                    primary_text.append(getString(R.string.game_state_info_finished_incorrect));
                }

                mPrimaryTextView.setText(primary_text);

                setPrimaryButtonState(PrimaryButtonState.WAITING);

                mCheckButton.setVisibility(View.VISIBLE);
                mNudgeButton.setVisibility(View.VISIBLE);
                mShareButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.GONE);

                break;
            }
            // Other substates only hide share and pause. The text, button label and other buttons
            // keep their earlier values.
            default: {
                mShareButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateViewsFinished()
    {
        // These are the defaults for a finished game. The WON branch below may change the button
        // label and the share and pause visibility.
        setPrimaryButtonState(PrimaryButtonState.NEW_GAME);

        mCheckButton.setVisibility(View.VISIBLE);
        mNudgeButton.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);

        User player = getLoginService().getUser();
        Game.Substate substate = GameHelper.getSubstate(mGame, player);
        Game.Type type = GameHelper.getType(mGame);

        if(type == Game.Type.SINGLEPLAYER) {
            // Single player games don't have an 'opponent', so hide the entry in the UI.
            mOpponentScoreRow.setVisibility(View.GONE);
        } else {
            mOpponentScoreRow.setVisibility(View.VISIBLE);

            User opponent = GameHelper.getOpponent(mGame, player);
            // If there is no opponent, the row stays visible but its avatar, timers and score are
            // not updated.
            if(opponent != null) {
                if(opponent.avatar != null && !opponent.avatar.isEmpty()) {
                    UrlImageViewHelper.setUrlDrawable(mOpponentAvatarRoundedImageView, opponent.avatar, R.drawable.avatar_empty_large);
                } else {
                    mOpponentAvatarRoundedImageView.setImageResource(R.drawable.avatar_empty_large);
                }

                RemoteConfiguration configuration = mRemoteConfigurationService.getConfiguration();

                // Both static timers use time_round_1 from the remote configuration as their
                // total.
                int seconds_total = configuration.time_round_1;

                // Update the time for player and opponent
                int seconds_player = (int) GameHelper.getTime(mGame, player);
                int seconds_opponent = (int) GameHelper.getTime(mGame, opponent);

                mGameTimerView.updateStaticTime(seconds_player, seconds_total);
                mOpponentGameTimerView.updateStaticTime(seconds_opponent, seconds_total);

                mOpponentGameScoreView.updateStaticPoints(GameHelper.getScore(mGame, opponent));
            }
        }

        // The text is chosen by the player's substate. Cancelled, no-winner and timed-out games
        // keep the NEW_GAME label set above.
        switch(substate) {
            case TIMED_OUT:
                mPrimaryTextView.setText(R.string.game_state_info_timed_out);
                break;
            case NO_WINNER:
                mPrimaryTextView.setText(R.string.game_state_info_no_winner);
                break;
            case CANCELLED:
                mPrimaryTextView.setText(R.string.game_state_info_canceled);
                break;
            case WON:
                if(type == Game.Type.SINGLEPLAYER) {
                    setPrimaryButtonState(PrimaryButtonState.NEW_GAME);
                    mPrimaryTextView.setText(R.string.game_state_info_solo_won);

                    mShareButton.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.GONE);
                } else {
                    int round = GameHelper.getRound(mGame, player);
                    StringBuilder primary_text = new StringBuilder();
                    // Round 3 ends the match: share becomes available and the button starts a new
                    // game. Any other round offers the next round. This matches
                    // onClickPrimaryButton, which passes GAME_ID only below round 3.
                    if(round == 3) {
                        primary_text.append(getString(R.string.game_state_info_won_3_rounds));
                        mShareButton.setVisibility(View.VISIBLE);
                        mPauseButton.setVisibility(View.GONE);

                        setPrimaryButtonState(PrimaryButtonState.NEW_GAME);
                    } else {
                        primary_text.append(getString(R.string.game_state_info_won_round));

                        setPrimaryButtonState(PrimaryButtonState.NEW_ROUND);
                        primary_text.append(' ').append(getString(R.string.game_state_info_play_next_round));
                    }

                    mPrimaryTextView.setText(primary_text);
                }
                break;
            // Every other substate, including a loss, shows the lost message for the game type.
            default:
                if(type == Game.Type.SINGLEPLAYER) {
                    mPrimaryTextView.setText(R.string.game_state_info_solo_lost);
                } else {
                    mPrimaryTextView.setText(R.string.game_state_info_lost_extended);
                }
                break;
        }
    }

    /**
     * These values only choose the primary button's label. onClickPrimaryButton does not read
     * them; it derives the action from the game state again.
     */
    private enum PrimaryButtonState {
        PLAY_QUESTION,
        PLAY_WORD,
        NEW_GAME,
        NEW_ROUND,
        WAITING
    }

    private void setPrimaryButtonState(PrimaryButtonState state)
    {
        switch(state) {
            case PLAY_QUESTION:
                mPrimaryButton.setText(R.string.button_play_question);
                break;
            case PLAY_WORD:
                mPrimaryButton.setText(R.string.button_guess_word);
                break;
            case NEW_GAME:
                mPrimaryButton.setText(R.string.button_new_game);
                break;
            // The label depends on the player's current round. Round 1 offers round 2, and any
            // other round offers round 3. For example, round 2 shows the play-round-3 label.
            case NEW_ROUND:
                User player = getLoginService().getUser();
                if(GameHelper.getRound(mGame, player) == 1) {
                    mPrimaryButton.setText(R.string.button_play_round_2);
                } else {
                    mPrimaryButton.setText(R.string.button_play_round_3);
                }
                break;
            case WAITING:
                mPrimaryButton.setText(R.string.button_waiting);
                break;
        }
    }

    @Click(R.id.nudge_button)
    protected void sendNudge()
    {
        // Both callback paths hide this dialog before showing a toast or an error dialog.
        showProgressDialog(R.string.progress_dialog_sending);

        mGameService.sendNudge(this, mGame, new UiThreadCallback<Void>() {
            @Override
            public void onSuccessUiThread(Void unused)
            {
                hideProgressDialog();
                Toast.makeText(GameStartActivity.this, R.string.toast_nudge_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailureUiThread(Throwable caught)
            {
                hideProgressDialog();
                ErrorDialogs.show(GameStartActivity.this, R.string.error_send_nduge, caught);
            }
        });
    }

    @Click(R.id.check_button)
    protected void viewAnswers()
    {
        // Started without a request code, so closing the review never reaches onActivityResult.
        GameReviewActivity_.intent(this)
                .gameId(gameId)
                .start();
    }

    @Click(R.id.pause_button)
    protected void onPauseClick()
    {
        // Pausing only closes this screen; the game itself is not changed here.
        finish();
    }

    @Click(R.id.share_button)
    protected void onShareClick()
    {
        // The shared score is computed by GameHelper from the cached game, the current question,
        // the user and the remote configuration.
        RemoteConfiguration configuration = mRemoteConfigurationService.getConfiguration();
        int score = GameHelper.getScoreLocal(this, mGame, mGameQuestion, getLoginService().getUser(), configuration);

        String share_subject = getString(R.string.game_share_subject);
        String share_text = getString(R.string.game_share_message, score);

        SocialMediaDialogs.show(this, share_subject, share_text);
   }

    @Override
    public String getTrackableIdentifier()
    {
        String identifier = null;

        // Returns null when no game is loaded or no user is logged in. Single-player games use a
        // fixed identifier. Multiplayer identifiers include the round, so round 2 gives
        // "multiplayer.score.ronde2".
        if(mGame != null && getLoginService().isLoggedIn()) {
            if(GameHelper.getType(mGame) == Game.Type.SINGLEPLAYER) {
                identifier = "solospel.score";
            }  else {
                int round = GameHelper.getRound(mGame, getLoginService().getUser());

                identifier = String.format("multiplayer.score.ronde%d", round);
            }
        }

        return identifier;
    }
}
