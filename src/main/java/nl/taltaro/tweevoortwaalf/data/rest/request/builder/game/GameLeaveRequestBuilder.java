package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder for leaving a game.
 */
public class GameLeaveRequestBuilder extends AuthorizedRequestBuilder {

    // Game id that should be left
    private final int mGameId;

    /**
     * Constructs the builder.
     *
     * @param context Current context
     * @param session User session to supply credentials from
     * @param gameId Game id that should be left
     */
    public GameLeaveRequestBuilder(Context context, Session session, int gameId) {
        super(context, session, "/game/leave");
        mGameId = gameId;
    }

    @Override
    protected Request.Builder getBuilder() {
        // The game id is posted as game_id to /game/leave, carrying the session credentials like
        // the other authorized requests.
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("game_id", Integer.toString(mGameId))
        ));
    }
}
