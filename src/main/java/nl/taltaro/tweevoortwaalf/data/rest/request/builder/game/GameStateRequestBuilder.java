package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder for getting the state of a game.
 */
public class GameStateRequestBuilder extends AuthorizedRequestBuilder {

    // Game id that should be fetched
    private final int mGameId;

    /**
     * Constructs the builder.
     *
     * @param context Current context
     * @param session User session to provide credentials to
     * @param gameId Game id to fetch
     */
    public GameStateRequestBuilder(Context context, Session session, int gameId) {
        super(context, session, "/game/state");
        mGameId = gameId;
    }

    /**
     * Fetching state uses POST with game_id in the body rather than a GET query, so the id never
     * appears in the URL.
     */
    @Override protected Request.Builder getBuilder() {
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("game_id", Integer.toString(mGameId))
        ));
    }
}
