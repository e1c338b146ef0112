/*
 * Builds an authorized GET request to the "/highscore/list" path: the session goes to the
 * superclass, and getBuilder changes only the method, so no body is sent.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.rankings;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Class can build rankings requests
 */
public class RankingsRequestBuilder extends AuthorizedRequestBuilder {

    /**
     * Constructor
     *
     * @param context
     */
    public RankingsRequestBuilder(Context context, Session session) {
        super(context, session, "/highscore/list");
    }

    @Override
    protected Request.Builder getBuilder() {
        // Whatever the superclass builder already set up is kept; only the method is changed.
        return super.getBuilder()
                .get();
    }
}
