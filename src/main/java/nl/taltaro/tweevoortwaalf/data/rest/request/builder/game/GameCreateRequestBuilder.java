package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.obrorex.poetry.core.annotations.Nullable;

/**
 * Request for creating a new game, optionally against a given opponent or based on a
 * previous game.
 */
public class GameCreateRequestBuilder extends AuthorizedRequestBuilder {

    // Id of the previous game, may be null
    private final Integer mGameId;

    // Id of the opponent, may be null
    private final Integer mOpponentId;

    // Game type
    private final Game.Type mType;

    /**
     * Constructs the request builder.
     *
     * @param context   Context to use
     * @param session   User session to provide credentials to
     * @param opponentId The opponent's user id or null
     * @param gameId    Id of a previous game or null
     * @param type      Type of game
     */
    public GameCreateRequestBuilder(Context context, Session session, @Nullable Integer opponentId,
            @Nullable Integer gameId, Game.Type type) {

        super(context, session, "/game/create");
        mOpponentId = opponentId;
        mGameId = gameId;
        mType = type;
    }

    @Override
    protected Request.Builder getBuilder() {
        // Capacity 3 covers the most parameters that can be added, and any of them may be left
        // out.
        BodyBuilder.Parameters parameters = new BodyBuilder.Parameters(3);

        // Null ids are omitted rather than sent empty. With no opponent and no previous game, the
        // body carries at most the type.
        if (mOpponentId != null) {
            parameters.addParameter("invitee_id", Integer.toString(mOpponentId));
        }

        if (mGameId != null) {
            parameters.addParameter("game_id", Integer.toString(mGameId));
        }

        // assemble the game type parameter
        if (mType != null) {
            // The enum constant name is sent as is, so renaming a Game.Type constant changes the
            // value the server receives.
            parameters.addParameter("type", mType.name());
        }

        return super.getBuilder().post(BodyBuilder.fromParameters(parameters));
    }

}
