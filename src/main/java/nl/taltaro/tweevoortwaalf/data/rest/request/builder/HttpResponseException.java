package nl.taltaro.tweevoortwaalf.data.rest.request.builder;

import com.squareup.okhttp.Response;

/**
 * Exception that can be thrown when the backend returns a HTTP response that does
 * not indicate success.
 */
public class HttpResponseException extends Exception {

    // The erroneous response object
    private final Response mResponse;

    /**
     * Constructs an exception based on the supplied response.
     *
     * @param response Response to store
     */
    public HttpResponseException(Response response) {
        // The response is stored as given. getStatusCode dereferences it, so a null response only
        // fails when the status code is asked for.
        mResponse = response;
    }

    /**
     * Returns the erroneous response.
     *
     * @return Erroneous response object
     */
    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the HTTP status code of the erroneous response.
     *
     * @return HTTP status code
     */
    public int getStatusCode() {
        return mResponse.code();
    }

}
