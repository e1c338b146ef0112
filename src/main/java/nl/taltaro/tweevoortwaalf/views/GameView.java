/*
 * Renders one game row. update stores the game, refreshes the shared header (nickname, avatar, and
 * the round or solo label) through updateCore, then calls the updater for the game's state. Each
 * updater switches which of the five containers is visible and fills their texts. Taps and long
 * presses are forwarded to a Listener together with the last game given to update, and do nothing
 * until a listener is set and update has run. Every updater asks LoginService for the current user
 * to tell player from opponent, so that service must be injected before update is called.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Date;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.utils.EnumSet;
import nl.obrorex.poetry.core.annotations.Nullable;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_game)
public class GameView extends FrameLayout implements ModelView<Game> {

    /**
     * Receives the user's actions on this row; every callback gets the game most recently passed
     * to update.
     */
    public interface Listener {
        void viewGame(Game game);

        void acceptGameInvitation(Game game);

        void declineGameInvitation(Game game);

        void leaveGame(Game game);
    }

    /**
     * Supplies the current user, from whose point of view every updater works out opponent, round,
     * progress and substate; it must be injected before update runs.
     */
    @Bean
    protected LoginService mLoginService;

    @ViewById(R.id.roundedimageview)
    protected RoundedImageView mRoundedImageView;
    @ViewById(R.id.nickname_textview)
    protected TextView mNicknameTextView;
    @ViewById(R.id.status_textview)
    protected TextView mStatusTextView;
    @ViewById(R.id.played_status_textview)
    protected TextView mPlayedStatusTextView;
    @ViewById(R.id.next_round_textview)
    protected TextView mNextRoundTextView;
    @ViewById(R.id.time_left_textview)
    protected TextView mTimeLeftTextView;
    @ViewById(R.id.timer_imageview)
    protected ImageView mTimerImageView;
    @ViewById(R.id.facebook_imageview)
    protected ImageView mFacebookImageView;

    /**
     * This is the container for the invitation accept / decline buttons. This should be visible
     * when the current player is the player B.
     */
    @ViewById(R.id.invitation_accept_container)
    protected ViewGroup mInvitationAcceptContainer;
    /**
     * This is the container with a message that the current player is still waiting for a reply
     * from player B.
     */
    @ViewById(R.id.invitation_waiting_container)
    protected ViewGroup mInvitationWaitingContainer;
    /**
     * Game is playing.
     */
    @ViewById(R.id.playing_container)
    protected ViewGroup mPlayingContainer;
    /**
     * Game is finished; current player has played.
     */
    @ViewById(R.id.played_container)
    protected ViewGroup mPlayedContainer;
    /**
     * Next round container.
     */
    @ViewById(R.id.next_round_container)
    protected ViewGroup mNextRoundContainer;

    /**
     * Null until setListener is called; every click handler checks it before forwarding.
     */
    @Nullable
    private Listener mListener;
    /**
     * Null before the first update, and the click handlers do nothing in that case; update sets it
     * before dispatching, so within updateFinished it is the same game as the parameter.
     */
    @Nullable
    private Game mGame;

    // <editor-fold desc="Initialisation">
    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument FrameLayout constructor only exists from Lollipop on, so older platforms
     * must use one of the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GameView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    // </editor-fold>

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Opens the game only when it is PLAYING or FINISHED; a tap on a PRE_GAME row does nothing,
     * because invitations are answered through the accept and decline buttons.
     */
    @Click(R.id.root_linearlayout)
    protected void onClickRoot() {
        if (mListener != null && mGame != null) {
            if (EnumSet.enumSet(Game.State.PLAYING, Game.State.FINISHED).contains(GameHelper.getState(mGame)))
                mListener.viewGame(mGame);
        }
    }

    /**
     * Offers to leave the game from any list except HISTORY; a long press on a history row is
     * ignored.
     */
    @LongClick(R.id.root_linearlayout)
    protected void onLongClickRoot() {
        if (mListener != null && mGame != null) {
            if (GameHelper.getList(mGame) != Game.List.HISTORY)
                mListener.leaveGame(mGame);
        }
    }

    /**
     * Forwards acceptance of the invitation shown in the accept container, which is only visible
     * to the invited player.
     */
    @Click(R.id.invitation_accept_button)
    protected void onClickAcceptInvitation() {
        if (mListener != null && mGame != null) {
            mListener.acceptGameInvitation(mGame);
        }
    }

    /**
     * Forwards refusal of the invitation, with the same null guards as accepting.
     */
    @Click(R.id.invitation_decline_button)
    protected void onClickDeclineInvitation() {
        if (mListener != null && mGame != null) {
            mListener.declineGameInvitation(mGame);
        }
    }

    // <editor-fold desc="Update">

    @Override
    public void update(Game game) {
        // Stored first so the click handlers and updateFinished refer to this game.
        mGame = game;

        // Update the core:
        updateCore(game);

        // Update per state:
        switch (GameHelper.getState(game)) {
            // States other than these three match no case and leave container visibility as the
            // previous update set it.
            case PRE_GAME:
                updatePreGame(game);
                break;
            case PLAYING:
                updatePlaying(game);
                break;
            case FINISHED:
                updateFinished(game);
                break;
        }
    }

    /**
     * Fills the header common to every state. Solo games show the player's own nickname and
     * avatar, the solo border colour and a fixed title. Other games show the opponent, falling
     * back to the default nickname and empty avatar while there is no opponent, and the player's
     * round; for example, round 2 formats game_round_title with 2.
     */
    private void updateCore(Game game) {
        User player = mLoginService.getUser();
        User opponent = GameHelper.getOpponent(game, player);
        Game.Type type = GameHelper.getType(game);

        // Update the player info:
        String nickname = getContext().getString(R.string.game_default_nickname);
        // Null unless a player or opponent supplies one, which sends the code below to the empty
        // avatar.
        String avatar = null;
        if (type == Game.Type.SINGLEPLAYER) {
            nickname = player.nickname;
            avatar = player.avatar;
            mRoundedImageView.setBorderColor(getResources().getColor(R.color.tweevoortwaalf_avatar_border_solo));
            mStatusTextView.setText(R.string.game_solo_statustitle);
        } else {
            if (opponent != null) {
                nickname = opponent.nickname;
                avatar = opponent.avatar;
            }
            mRoundedImageView.setBorderColor(getResources().getColor(R.color.tweevoortwaalf_avatar_border));
            // Show the current round:
            int round = GameHelper.getRound(game, player);
            mStatusTextView.setText(getContext().getString(R.string.game_round_title, round));
        }

        mNicknameTextView.setText(nickname);

        // Set the right avatar image:
        if (avatar != null && !avatar.isEmpty()) {
            // The empty avatar is passed as the default drawable for the URL load.
            UrlImageViewHelper.setUrlDrawable(mRoundedImageView, avatar, R.drawable.avatar_empty);
        } else {
            // Setting it explicitly keeps a reused row from still showing the previous game's
            // avatar.
            mRoundedImageView.setImageResource(R.drawable.avatar_empty);
        }
    }

    /**
     * Player A sent the invitation and waits for an answer; any other player is the invitee and
     * gets the accept and decline buttons. The containers for later phases are all hidden.
     */
    private void updatePreGame(Game game) {
        // Check if the current player is player A:
        if (GameHelper.isPlayerA(game, mLoginService.getUser())) {
            // Yes, show the is-waiting-for-answer view:
            mInvitationAcceptContainer.setVisibility(GONE);
            mInvitationWaitingContainer.setVisibility(VISIBLE);
        } else {
            // No, show the accept/decline view:
            mInvitationAcceptContainer.setVisibility(VISIBLE);
            mInvitationWaitingContainer.setVisibility(GONE);
        }
        mPlayingContainer.setVisibility(GONE);
        mPlayedContainer.setVisibility(GONE);
        mNextRoundContainer.setVisibility(GONE);
    }

    /**
     * One drawable per count of answered questions, indexed 0 through 12.
     */
    private static final int[] sProgressResources = {
            R.drawable.list_status_0,
            R.drawable.list_status_1,
            R.drawable.list_status_2,
            R.drawable.list_status_3,
            R.drawable.list_status_4,
            R.drawable.list_status_5,
            R.drawable.list_status_6,
            R.drawable.list_status_7,
            R.drawable.list_status_8,
            R.drawable.list_status_9,
            R.drawable.list_status_10,
            R.drawable.list_status_11,
            R.drawable.list_status_12,
    };

    /**
     * Clamps the count to 0..12 so it is always a valid index; for example, -3 gives list_status_0
     * and 15 gives list_status_12.
     */
    public int getProgressImageResource(int progress) {
        progress = Math.min(Math.max(progress, 0), 12);
        return sProgressResources[progress];
    }

    /**
     * Shows the playing container and sets the progress image from the player's count of answered
     * questions. Non-solo games also show the time left before expire_time, in hours or, below one
     * hour, in minutes.
     */
    private void updatePlaying(Game game) {
        // Only (re)show if it wasn't visible:
        if (mPlayingContainer.getVisibility() != VISIBLE) {
            mInvitationAcceptContainer.setVisibility(GONE);
            mInvitationWaitingContainer.setVisibility(GONE);
            mPlayedContainer.setVisibility(GONE);
            mPlayingContainer.setVisibility(VISIBLE);
            mNextRoundContainer.setVisibility(GONE);
        }

        Game.Type type = GameHelper.getType(game);
        User player = mLoginService.getUser();

        // Update the progress indicator:
        int questions_answered = GameHelper.getQuestionsAnswered(game, player);

        int image_res_id = getProgressImageResource(questions_answered);
        mTimerImageView.setImageResource(image_res_id);

        // Solo games have no deadline, so the time text is hidden and the rest of the method is
        // skipped.
        if (type == Game.Type.SINGLEPLAYER) {
            mTimeLeftTextView.setVisibility(GONE);
            return;
        }

        // Update the timer indicator and text:
        mTimeLeftTextView.setVisibility(VISIBLE);

        // Calculate the time left:
        Date now = new Date();
        // expire_time is compared in seconds, so the millisecond clock is divided by 1000.
        long now_seconds = now.getTime() / 1000;
        // Set a minimal of 0 seconds left:
        long seconds_left = Math.max(0, game.expire_time - now_seconds);
        // Integer division rounds down: 7199 seconds left gives 1 hour and 3599 gives 0 hours.
        long hours_left = seconds_left / (60 * 60); // 60 seconds per minute and 60 minutes per hour.

        // Below one hour the text switches to minutes; 3599 seconds gives 59 minutes and an
        // expired game gives 0 minutes.
        if (hours_left == 0) {
            long minutes_left = seconds_left / 60; // 60 seconds per minute.
            String text = getContext().getString(R.string.game_time_left_minutes, minutes_left);
            mTimeLeftTextView.setText(text);
        } else {
            String text = getContext().getString(R.string.game_time_left_hours, hours_left);
            mTimeLeftTextView.setText(text);
        }
    }

    /**
     * Chooses the finished layout, then the result text. Solo games show the played container.
     * Other games show the next-round container instead when the player won a round below 3; for
     * example, a win in round 2 offers round 3. Otherwise they show the played container. The
     * result text follows the substate, and any unlisted substate gets the generic finished text.
     */
    private void updateFinished(Game game) {
        User player = mLoginService.getUser();
        Game.Type type = GameHelper.getType(game);

        if (type == Game.Type.SINGLEPLAYER) {
            // Only (re)show if it wasn't visible:
            if (mPlayedContainer.getVisibility() != VISIBLE) {
                mInvitationAcceptContainer.setVisibility(GONE);
                mInvitationWaitingContainer.setVisibility(GONE);
                mPlayingContainer.setVisibility(GONE);
                mNextRoundContainer.setVisibility(GONE);
                mNextRoundContainer.setVisibility(GONE);
                mPlayedContainer.setVisibility(VISIBLE);
            }
        } else {
            // This choice is recomputed on every update, since a reused row may still show the
            // played container of another game.
            mInvitationAcceptContainer.setVisibility(GONE);
            mInvitationWaitingContainer.setVisibility(GONE);
            mPlayingContainer.setVisibility(GONE);
            mNextRoundContainer.setVisibility(GONE);

            // First load substate, to know if we won or lost.
            Game.Substate substate = GameHelper.getSubstate(mGame, player);
            int round = GameHelper.getRound(mGame, player);

            // A win in round 3 or later falls to the played container.
            if (Game.Substate.WON.equals(substate) && round < 3) {
                // If we won and the round is smaller then 3, we show the next round container:
                mNextRoundContainer.setVisibility(VISIBLE);
                mNextRoundTextView.setText(getContext().getString(R.string.game_label_play_next_round, round + 1));
                mPlayedContainer.setVisibility(GONE);
            } else {
                // Else just show the normal played container:
                mNextRoundContainer.setVisibility(GONE);
                mPlayedContainer.setVisibility(VISIBLE);
            }
        }
        // Figure out the string to display by the game's substate:
        int state_string_resource_id;
        switch (GameHelper.getSubstate(game, player)) {
            case CANCELLED:
                state_string_resource_id = R.string.game_state_canceled;
                break;
            case LOST:
                // Any type other than MULTIPLAYER gets the solo wording, here and in the WON case.
                if (type == Game.Type.MULTIPLAYER)
                    state_string_resource_id = R.string.game_state_lost;
                else
                    state_string_resource_id = R.string.game_state_solo_lost;
                break;
            case NO_WINNER:
                state_string_resource_id = R.string.game_state_tie;
                break;
            case PLAYER_REFUSED:
                state_string_resource_id = R.string.game_state_refused;
                break;
            case TIMED_OUT:
                state_string_resource_id = R.string.game_state_timeout;
                break;
            case WON:
                if (type == Game.Type.MULTIPLAYER)
                    state_string_resource_id = R.string.game_state_won;
                else
                    state_string_resource_id = R.string.game_state_solo_won;
                break;
            default:
                state_string_resource_id = R.string.game_state_finished;
                break;
        }
        mPlayedStatusTextView.setText(state_string_resource_id);
    }
    // </editor-fold>
}
