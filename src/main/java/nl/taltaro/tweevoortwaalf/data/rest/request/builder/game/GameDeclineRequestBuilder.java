package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder for declining an earlier game  challenge.
 */
public class GameDeclineRequestBuilder extends AuthorizedRequestBuilder {

    // Id of the challenge that should be declined
    private final int mGameId;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to provide credentials to
     * @param gameId Game id to decline
     */
    public GameDeclineRequestBuilder(Context context, Session session, int gameId) {
        super(context, session, "/game/decline");
        mGameId = gameId;
    }

    /**
     * The id of the challenge is sent as game_id. The path /game/decline, not a parameter, is what
     * distinguishes this from accepting.
     */
    @Override protected Request.Builder getBuilder() {
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("game_id", Integer.toString(mGameId))
        ));
    }

}
