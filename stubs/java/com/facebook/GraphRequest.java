package com.facebook;

import android.util.Log;

import org.json.JSONArray;

/**
 * Stand-in for the Facebook sign-in service (see README): the friend list of the local account
 * is empty.
 */
public class GraphRequest {
    private final GraphJSONArrayCallback mCallback;

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(GraphJSONArrayCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        Log.i("FacebookSdk", "friends request: no friends");
        mCallback.onCompleted(new JSONArray(), new GraphResponse());
    }
}
