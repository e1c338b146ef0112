/*
 * Builds a POST to "/user/loginFacebook" without a session. It sends a Facebook token and, only
 * when one was given, a nickname.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.user;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.RequestBuilder;

/**
 * Builds a request to log the current user in using Facebook
 */
public class FacebookLoginRequestBuilder extends RequestBuilder {

    private final String mToken;
    private final String mNickname;

    /**
     * Constructor
     * @param context
     */
    public FacebookLoginRequestBuilder(Context context, String token, String nickname) {
        super(context, "/user/loginFacebook");

        mToken = token;
        mNickname = nickname;
    }

    @Override
    public Request.Builder getBuilder() {

        // A capacity of 2 leaves room for the optional nickname. When there is no nickname, only
        // "token" is posted.
        BodyBuilder.Parameters parameters = new BodyBuilder.Parameters(2)
                .addParameter("token", mToken);

        // A null nickname is left out of the body entirely; no empty "nickname" field is sent.
        if(mNickname != null) {
            parameters.addParameter("nickname", mNickname);
        }

        return super.getBuilder()
                .post(BodyBuilder.fromParameters(parameters));
    }
}
