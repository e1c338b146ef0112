package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder for nudging the opponent in a game.
 */
public class GameNudgeRequestBuilder extends AuthorizedRequestBuilder {

    // Game id in which the opponent should be nudged
    private final int mGameId;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to supply credentials
     * @param gameId Game id
     */
    public GameNudgeRequestBuilder(Context context, Session session, int gameId) {
        super(context, session, "/game/nudge");
        mGameId = gameId;
    }

    /**
     * Only the game id is sent. The opponent to nudge is not named anywhere in the request.
     */
    @Override protected Request.Builder getBuilder() {
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("game_id", Integer.toString(mGameId))
        ));
    }

}
