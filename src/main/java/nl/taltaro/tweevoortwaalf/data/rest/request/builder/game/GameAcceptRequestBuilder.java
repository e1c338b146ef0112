package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder for accepting an game challenge.
 */
public class GameAcceptRequestBuilder extends AuthorizedRequestBuilder {

    // Game id
    private final int mGameId;

    /**
     * Constructs the builder.
     *
     * @param context Current context
     * @param session User session to provide credentials from
     * @param gameId Game id that is being accepted
     */
    public GameAcceptRequestBuilder(Context context, Session session, int gameId) {
        super(context, session, "/game/accept");
        mGameId = gameId;
    }

    /**
     * Accept, decline, leave, nudge and state all send only game_id, so the path chosen in the
     * constructor is what selects the action.
     */
    @Override protected Request.Builder getBuilder() {
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("game_id", Integer.toString(mGameId))
        ));
    }
}
