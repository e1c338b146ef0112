package nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request for adding a new friend, based on their user id.
 */
public class FriendAddRequestBuilder extends AuthorizedRequestBuilder {

    // User id of the new friend
    private final int mUserId;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to provide credentials to
     * @param userId User id of the friend to add
     */
    public FriendAddRequestBuilder(Context context, Session session, int userId) {
        super(context, session, "/friends/add");
        mUserId = userId;
    }

    /**
     * super.getBuilder() already sets the URL, default headers and Authorization. post() turns the
     * request into a POST whose body holds the single user_id parameter.
     */
    @Override protected Request.Builder getBuilder() {
        // supply the user id of the friend
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1)
                        .addParameter("user_id", String.valueOf(mUserId))
        ));
    }
}
