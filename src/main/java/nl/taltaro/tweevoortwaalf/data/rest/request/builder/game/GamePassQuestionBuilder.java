package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request for passing a question in a game.
 */
public class GamePassQuestionBuilder extends AuthorizedRequestBuilder {

    // Game id
    private final int mGameId;

    // Current question number
    private final int mQuestionNumber;

    // Current game timer
    private final float mGameTimer;

    // Current game score
    private final int mGameScore;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to provide credentials from
     * @param gameId Game id
     * @param questionNumber Question number that is currently being answered
     * @param timeLeft Time that is left in the game
     * @param scoreLeft Score that is left in the game
     */
    public GamePassQuestionBuilder(Context context, Session session, int gameId,
            int questionNumber, float timeLeft, int scoreLeft) {

        super(context, session, "/game/pass");
        mGameId = gameId;
        mQuestionNumber = questionNumber;
        // timeLeft and scoreLeft are stored as the game timer and score, and are sent under
        // game_timer and game_score.
        mGameTimer = timeLeft;
        mGameScore = scoreLeft;
    }

    @Override protected Request.Builder getBuilder() {
        // The timer is truncated toward zero, so 0.9 seconds left is sent as 0. Unlike the play
        // request, no answer parameter is sent.
        return super.getBuilder().post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(4)
                .addParameter("game_id", Integer.toString(mGameId))
                .addParameter("question_number", Integer.toString(mQuestionNumber))
                .addParameter("game_timer", Integer.toString((int) mGameTimer))
                .addParameter("game_score", Integer.toString(mGameScore))
        ));
    }

}
