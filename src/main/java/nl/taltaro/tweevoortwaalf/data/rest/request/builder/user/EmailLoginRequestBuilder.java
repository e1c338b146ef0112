/*
 * Builds a POST to "/user/login" without a session, from an e-mail address and a password. The
 * password is hashed once in the constructor, so only the hash is kept and sent.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.user;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.RequestBuilder;
import nl.taltaro.tweevoortwaalf.services.security.Crypto;

/**
 * Builds a request to log the current user in by e-mail address
 */
public class EmailLoginRequestBuilder extends RequestBuilder {

    private final String mEmail;
    private final String mHashedPassword;

    /**
     * Constructor
     *
     * @param context
     */
    public EmailLoginRequestBuilder(Context context, String email, String password) {
        super(context, "/user/login");

        mEmail = email;
        // Hashing here instead of in getBuilder means this object never stores the plain password.
        // Every request built from it reuses the same hash.
        mHashedPassword = Crypto.sHashPassword(password);
    }

    @Override
    protected Request.Builder getBuilder() {
        return super.getBuilder()
                .post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(2)
                        .addParameter("email", mEmail)
                        .addParameter("password", mHashedPassword)
                ));
    }
}
