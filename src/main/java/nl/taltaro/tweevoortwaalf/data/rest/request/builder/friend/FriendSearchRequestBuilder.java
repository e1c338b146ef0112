package nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request for searching friends by a search term.
 */
public class FriendSearchRequestBuilder extends AuthorizedRequestBuilder {

    // Search term to search for
    private final String mSearchTerm;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to provide credentials from
     * @param searchTerm Search term
     */
    public FriendSearchRequestBuilder(Context context, Session session, String searchTerm) {
        super(context, session, "/friends/search");
        mSearchTerm = searchTerm;
    }

    /**
     * The term is passed unchanged as the searchterm parameter. No trimming or length check
     * happens here, so an empty term is sent as is.
     */
    @Override protected Request.Builder getBuilder() {
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("searchterm", mSearchTerm)
        ));
    }
}
