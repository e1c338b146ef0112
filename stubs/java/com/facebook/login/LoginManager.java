package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook sign-in service (see README): a login answers at once with the token
 * of one local account; nothing is contacted.
 */
public class LoginManager {
    /**
     * The token of the one local account.
     */
    private static final String TOKEN = "local-facebook-account";
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("FacebookSdk", "login " + permissions + ": token of the local account");
        AccessToken.setCurrentAccessToken(new AccessToken(TOKEN));
        mCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
    }

    public void logOut() {
        Log.i("FacebookSdk", "logout");
        AccessToken.setCurrentAccessToken(null);
    }
}
