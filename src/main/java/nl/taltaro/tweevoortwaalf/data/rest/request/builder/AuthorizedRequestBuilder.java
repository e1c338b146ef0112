package nl.taltaro.tweevoortwaalf.data.rest.request.builder;

import android.content.Context;
import android.util.Base64;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request builder that uses the supplied session to add
 * credentials to the request.
 */
public abstract class AuthorizedRequestBuilder extends RequestBuilder {

    // Session object
    private final Session mSession;

    /**
     * Constructs the builder.
     *
     * @param context Context to use
     * @param session User session to supply credentials from
     * @param uriPath URI path
     */
    public AuthorizedRequestBuilder(Context context, Session session, String uriPath) {
        super(context, uriPath);
        mSession = session;
    }

    /**
     * Constructs the builder.
     *
     * @param context Context to use
     * @param session User session to supply credentials from
     * @param method HTTP method
     * @param uriPath URI path
     * @deprecated
     */
    @Deprecated
    public AuthorizedRequestBuilder(Context context, Session session, String method, String uriPath) {
        super(context, method, uriPath);
        mSession = session;
    }

    /**
     * Headers from the base builder are kept. The Authorization header is rebuilt from the session
     * on every build, so a changed login user or secret is used by the next request.
     */
    @Override protected Request.Builder getBuilder() {
        Request.Builder request_builder = super.getBuilder();

        String credentials = mSession.getLoginUser() + ":" + mSession.getLoginSecret();
        // NO_WRAP keeps the encoded credentials on one line, because a line break inside a header
        // value would split the header. Basic auth uses the standard alphabet.
        String basic_auth_header = "Basic " + Base64.encodeToString(credentials.getBytes(),
                Base64.NO_WRAP);

        return request_builder.addHeader("Authorization", basic_auth_header);
    }
}
