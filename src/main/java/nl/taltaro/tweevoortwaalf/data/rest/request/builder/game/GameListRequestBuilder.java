/*
 * Builds the authorized request that fetches the game list from the /game/list path, with no body
 * or parameters beyond the base headers and credentials.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder for constructing a games list retrieval request.
 */
public class GameListRequestBuilder extends AuthorizedRequestBuilder {

    public GameListRequestBuilder(Context context, Session session) {
        super(context, session, "/game/list");
    }

    @Override
    protected Request.Builder getBuilder() {
        // Unlike its sibling builders, this sends GET without a form body; the URL and Basic auth
        // header come from the superclass chain.
        return super.getBuilder().get();
    }
}
