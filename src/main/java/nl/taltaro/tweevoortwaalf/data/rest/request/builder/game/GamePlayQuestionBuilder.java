package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request for playing a regular question in a game.
 */
public class GamePlayQuestionBuilder extends AuthorizedRequestBuilder {

    // Game id
    private final int mGameId;

    // Current question number
    private final int mQuestionNumber;

    // Current game timer
    private final float mGameTimer;

    // Current game score
    private final int mGameScore;

    // Answer that was given
    private final String mAnswer;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to provide credentials from
     * @param gameId Game id
     * @param questionNumber Current question number
     * @param timeLeft Time that is left in the game
     * @param scoreLeft Score that is left in the game
     * @param answer Answer to the question
     */
    public GamePlayQuestionBuilder(Context context, Session session, int gameId,
            int questionNumber, float timeLeft, int scoreLeft, String answer) {

        // timeLeft and scoreLeft become the current timer and score, which are sent as game_timer
        // and game_score.
        super(context, session, "/game/play");
        mGameId = gameId;
        mQuestionNumber = questionNumber;
        mGameTimer = timeLeft;
        mGameScore = scoreLeft;
        mAnswer = answer;
    }

    @Override protected Request.Builder getBuilder() {
        // These are the same four fields as the pass request plus answer, hence capacity 5. The
        // cast drops the fraction toward zero, so 7.5 becomes 7 and -0.5 becomes 0.
        return super.getBuilder().post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(5)
                .addParameter("game_id", Integer.toString(mGameId))
                .addParameter("question_number", Integer.toString(mQuestionNumber))
                .addParameter("game_timer", Integer.toString((int) mGameTimer))
                .addParameter("game_score", Integer.toString(mGameScore))
                .addParameter("answer", mAnswer)
        ));
    }

}
