/*
 * Builds an authorized POST to "/user/search" that sends the search term as its only form
 * parameter, under the all-lowercase key "searchterm".
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.user;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Class can build request to search for a user
 */
public class UserSearchRequestBuilder extends AuthorizedRequestBuilder {

    /**
     * Stored exactly as given; it is neither trimmed nor checked before posting.
     */
    private final String mSearchTerm;

    /**
     * Constructor
     *
     * @param context
     * @param session
     */
    public UserSearchRequestBuilder(Context context, Session session, String searchTerm) {
        super(context, session, "/user/search");

        mSearchTerm = searchTerm;
    }

    @Override
    protected Request.Builder getBuilder() {
        // The search goes out as a POST with a form body, not as query parameters on a GET.
        return super.getBuilder()
                .post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(1)
                        .addParameter("searchterm", mSearchTerm)
                ));
    }
}
