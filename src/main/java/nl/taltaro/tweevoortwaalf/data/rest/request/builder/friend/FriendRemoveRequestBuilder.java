package nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request for removing a friend, based on their user id.
 */
public class FriendRemoveRequestBuilder extends AuthorizedRequestBuilder {

    // User id of the friend that should be removed
    private final int mUserId;

    /**
     * Constructs the request builder.
     *
     * @param context Context to use
     * @param session User session to supply credentials
     * @param userId User id of the friend to remove
     */
    public FriendRemoveRequestBuilder(Context context, Session session, int userId) {
        super(context, session, "/friends/remove");
        mUserId = userId;
    }
    
    /**
     * This has the same shape as the add request and differs only in the path. It is a POST with
     * the friend's id as the single user_id parameter, sent with session credentials.
     */
    @Override protected Request.Builder getBuilder() {
        return super.getBuilder().post(BodyBuilder.fromParameters(
                new BodyBuilder.Parameters(1).addParameter("user_id", String.valueOf(mUserId))
        ));
    }
}
