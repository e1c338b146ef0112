/*
 * Runs one prepared OkHttp request on a new thread and reports the outcome to an optional callback
 * and through local broadcasts. Every run broadcasts begin, then success or failure, then end.
 * Failures also send a detail intent that carries an error code and message. A response outside
 * 2xx becomes an exception, and a readable JSON error body turns it into a RequestException for
 * the callback.
 */
package nl.taltaro.tweevoortwaalf.data.rest;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.HttpResponseException;
import nl.obrorex.codex.utils.InputStreamUtils;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.web.http.HttpRequestHandler;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestHandler {
    /**
     * All handlers share one client, with 5-second connect and 10-second read timeouts set once in
     * the static block.
     */
    private static final OkHttpClient sOkClient;
    private static final Logger sLogger = LoggerFactory.getLogger(RequestHandler.class);
    private final Request mRequest;

    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String BROADCAST_ACTION_FAILURE = "nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE";

    static {
        sOkClient = new OkHttpClient();
        sOkClient.setConnectTimeout(5, TimeUnit.SECONDS);
        sOkClient.setReadTimeout(10, TimeUnit.SECONDS);
    }

    public RequestHandler(Request request) {
        mRequest = request;
    }

    protected void handleFailure(Context context, @Nullable final Callback<Response> callback, Throwable caught) {
        try {
            // Rethrowing lets the catch clauses below pick a branch by the exception's type.
            throw caught;
        }
        catch (HttpResponseException e) {
            final Response response = e.getResponse();
            try {
                // The body is expected as {"error": {"error_code", "error_message" or "message"}}.
                // The charset defaults to UTF-8 when the content type is missing or names none.
                final Charset charset = response.body().contentType() != null ? response.body().contentType().charset() : null;
                final String charsetName = charset != null ? charset.name() : DEFAULT_CHARSET;
                JSONObject json = InputStreamUtils.readJsonObject(response.body().byteStream(), charsetName);
                // A body with no "error" object throws here and goes to the parse-failure branch.
                json = json.getJSONObject("error");
                int code = -1;
                String message = null;
                if (json.has("error_code")) {
                    code = json.getInt("error_code");
                }

                if (json.has("error_message")) {
                    message = json.getString("error_message");
                }
                else if (json.has("message")) {
                    message = json.getString("message");
                }

                // Give the caller some useful information about what happened.
                if (message != null) {
                    // With no message the original HttpResponseException is kept, so the callback
                    // gets a RequestException only when the body named a message. A missing code
                    // stays -1.
                    caught = new RequestException(message, code, caught);
                }

                broadcastError(context, code, message);
            }
            catch (Exception parseException) {
                // Unreadable or non-JSON bodies are reported with the generic I/O message and code
                // -1, while caught stays the HttpResponseException.
                broadcastError(context, new Exception(context.getString(R.string.error_http_io_exception)));
            }
        }
        catch (IOException e) {
            // Network failures are replaced by a localized generic message, so the callback does
            // not get the IOException here.
            caught = new Exception(context.getString(R.string.error_http_io_exception));
            broadcastError(context, caught);
        }
        catch (Throwable e) {
            broadcastError(context, e);
        }

        if (sLogger.isDebugEnabled()) {
            final String error_text = (caught != null) ? caught.getMessage() : "unknown error";
            sLogger.warn(String.format("failed request: %s (%s)", mRequest.urlString(), error_text));
        }

        // When started through execute, the callback runs on the request thread, before the
        // generic failure broadcast.
        if (callback != null) {
            callback.onFailure(caught);
        }

        broadcast(context, HttpRequestHandler.Broadcasts.ACTION_FAILURE);
    }

    /**
     * The response is handed to the listener unread and unclosed; this class does not touch its
     * body on success.
     */
    protected void handleSuccess(Context context, @Nullable final Response response, @Nullable Callback<Response> listener) {
        if (listener != null) {
            listener.onSuccess(response);
        }
        broadcast(context, HttpRequestHandler.Broadcasts.ACTION_SUCCESS);
    }

    /**
     * Broadcasts go out as begin, then success or failure, then end from the finally block. The
     * end broadcast is sent even if the listener throws.
     */
    private void executeSynchronous(final Context context, final Callback<Response> callback) {
        try {
            broadcast(context, HttpRequestHandler.Broadcasts.ACTION_BEGIN);
            if (sLogger.isDebugEnabled()) {
                sLogger.debug(String.format("started request %s", mRequest.urlString()));
            }

            Response response = sOkClient.newCall(mRequest).execute();

            if (response == null) {
                throw new IOException("no response from Request");
            }

            if (sLogger.isDebugEnabled()) {
                sLogger.debug(String.format("finished request %s (status code %d)", mRequest.urlString(), response.code()));
            }

            int status_code = response.code();

            // Any code outside 200 to 299 is a failure. For example, 204 succeeds, while 304 or
            // 404 goes to handleFailure with the response for error parsing.
            if (status_code < 200 || status_code >= 300) {
                throw new HttpResponseException(response);
            }

            handleSuccess(context, response, callback);
        }
        catch (IOException e) {
            handleFailure(context, callback, e);
        }
        catch (HttpResponseException e) {
            handleFailure(context, callback, e);
        }
        finally {
            broadcast(context, HttpRequestHandler.Broadcasts.ACTION_END);
        }
    }

    /**
     * Each call starts its own thread and returns at once; the callback and broadcasts happen on
     * that thread.
     */
    public void execute(final Context context, final Callback<Response> listener) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                executeSynchronous(context, listener);
            }
        });
        thread.start();
    }


    private void broadcastError(Context context, Throwable caught) {
        broadcastError(context, -1, caught.getMessage());
    }

    /**
     * Sends the detail intent on this class's own action, apart from the generic failure action
     * sent afterwards. The code is -1 when unknown, and the message may be null.
     */
    private void broadcastError(Context context, int code, String message) {
        final Intent intent = new Intent();
        intent.putExtra("error_code", code);
        intent.putExtra("error_message", message);
        intent.setAction(BROADCAST_ACTION_FAILURE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void broadcast(Context context, final String action) {
        final Intent intent = new Intent().setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
