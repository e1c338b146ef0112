/*
 * Builds a POST to "/user/resetPassword" whose body is a single "email" form parameter taken from
 * the constructor.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.user;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.RequestBuilder;

/**
 * Builds a request to reset the password for an e-mail address
 */
public class ResetPasswordRequestBuilder extends RequestBuilder {

    private final String mEmail;

    /**
     * Constructor
     *
     * @param context
     */
    public ResetPasswordRequestBuilder(Context context, String email) {
        super(context, "/user/resetPassword");

        mEmail = email;
    }

    @Override
    protected Request.Builder getBuilder() {
        // Unlike the authorized builders, this superclass receives no session. The body holds
        // nothing but the e-mail address.
        return super.getBuilder()
                .post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(1)
                        .addParameter("email", mEmail)
                ));
    }
}
