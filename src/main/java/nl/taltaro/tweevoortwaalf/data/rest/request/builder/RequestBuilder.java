package nl.taltaro.tweevoortwaalf.data.rest.request.builder;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfiguration;
import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfigurationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic builder to construct HTTP requests.
 */
public abstract class RequestBuilder {

    // Logger instance
    private static final Logger sLogger = LoggerFactory.getLogger(RequestBuilder.class.getName());

    // Context to use
    private final Context mContext;

    // URI path to add to the server URL, e.g. /friends/list
    private final String mUriPath;

    /**
     * Constructs the builder.
     *
     * @param context Context to use
     * @param uriPath URI path
     */
    public RequestBuilder(Context context, String uriPath) {
        mContext = context;
        mUriPath = uriPath;
    }


    /**
     * Constructs the builder.
     *
     * @param context Context to use
     * @param method HTTP method
     * @param uriPath URI path
     * @deprecated
     */
    @Deprecated
    public RequestBuilder(Context context, String method, String uriPath) {
        sLogger.warn("Old-style requestbuilder constructor used");
        mContext = context;
        mUriPath = uriPath;
    }

    /**
     * Returns the OkHttp request builder object. This method may be overridden by subclass
     * implementations to enhance or restrict the final request object.
     *
     * @return Request's builder object
     */
    protected Request.Builder getBuilder() {
        // The server URL is read from the local configuration on every build, so a changed
        // configuration applies to the next request without a new builder.
        LocalConfiguration configuration = LocalConfigurationProvider.getConfiguration(mContext);
        // Plain concatenation with no separator added. For example, a server URL ending in /api
        // and the path /friends/list give .../api/friends/list.
        String uri = configuration.getServerApiUrl() + mUriPath;
        return new Request.Builder().url(uri)
                .addHeader("User-Agent", "2voor12 Android")
                .addHeader("Accept", "application/json")
                .addHeader("X-Api-Version", "2.0");
    }

    /**
     * Builds the request object, ready to be sent out.
     *
     * @return HTTP request object
     */
    public final Request build() {
        // This is final so every request goes through getBuilder. Overriding getBuilder is the
        // only way for a subclass to shape the request.
        return getBuilder().build();
    }

    /**
     * Returns the context that is used.
     *
     * @return Current context instance
     */
    public Context getContext() {
        return mContext;
    }
}
