package nl.taltaro.tweevoortwaalf.services.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;

/**
 * Signs in with Facebook and reads the user's Facebook friends.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FacebookService {

    private static final List<String> sPermissions = Arrays.asList("public_profile", "email", "user_friends");

    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    /**
     * Activities pass their results here, so the SDK can finish a pending login.
     */
    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * The token of the current Facebook login, or null.
     */
    @Nullable
    public String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getToken() : null;
    }

    /**
     * Hands the callback the access token, logging in first when there is none. A cancelled login
     * fails with a FacebookOperationCanceledException as cause.
     */
    public void login(Activity activity, final Callback<String> callback) {
        if (getAccessToken() != null) {
            callback.onSuccess(getAccessToken());
            return;
        }
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                callback.onFailure(new Exception(new FacebookOperationCanceledException()));
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, sPermissions);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The Facebook friends of the logged in user that use the app.
     */
    public void getFriends(final Callback<List<FacebookUser>> callback) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                List<FacebookUser> friends = new ArrayList<>(objects.length());
                for (int i = 0; i < objects.length(); i++) {
                    FacebookUser friend = new FacebookUser();
                    friend.uid = objects.optJSONObject(i).optString("id");
                    friends.add(friend);
                }
                callback.onSuccess(friends);
            }
        }).executeAsync();
    }
}
