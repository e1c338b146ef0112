package nl.obrorex.poetry.web.http;

/**
 * Holds the local broadcast actions that announce the progress of HTTP requests.
 */
public class HttpRequestHandler {
    public static class Broadcasts {
        public static final String ACTION_BEGIN = "nl.obrorex.poetry.web.http.HttpRequestHandler.BEGIN";
        public static final String ACTION_SUCCESS = "nl.obrorex.poetry.web.http.HttpRequestHandler.SUCCESS";
        public static final String ACTION_FAILURE = "nl.obrorex.poetry.web.http.HttpRequestHandler.FAILURE";
        public static final String ACTION_END = "nl.obrorex.poetry.web.http.HttpRequestHandler.END";
    }
}
