package nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend;

import android.content.Context;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookUser;

/**
 * Request for retrieving a list of friends.
 */
public class FriendListRequestBuilder extends AuthorizedRequestBuilder {

    // List containing the Facebook id's to send along
    private final List<String> mFacebookIds;

    /**
     * Constructs the request builder.
     *
     * @param context       Context to use
     * @param session       User session to provide credentials from
     * @param facebookUsers List of Facebook users whose ids are sent along
     */
    public FriendListRequestBuilder(Context context, Session session,
            List<FacebookUser> facebookUsers) {

        super(context, session, "/friends/list");

        // Only each user's uid is copied here, so later changes to the passed list do not affect
        // the request. A null list throws on size().
        mFacebookIds = new ArrayList<>(facebookUsers.size());
        for (FacebookUser facebook_user : facebookUsers) {
            mFacebookIds.add(facebook_user.uid);
        }
    }

    @Override
    protected Request.Builder getBuilder() {
        BodyBuilder.Parameters parameters = new BodyBuilder.Parameters(mFacebookIds.size());

        for (int i = 0; i < mFacebookIds.size(); i++) {
            // Indexed names keep the ids in order. For example, ids 7 and 9 give facebook_ids[0]=7
            // and facebook_ids[1]=9. An empty list posts with no parameters added.
            String parameter_name = String.format("facebook_ids[%d]", i);
            String parameter_value = mFacebookIds.get(i);

            parameters.addParameter(parameter_name, parameter_value);
        }

        return super.getBuilder().post(BodyBuilder.fromParameters(parameters));
    }

}
