package com.facebook;

/**
 * Stand-in for the Facebook sign-in service (see README): the token of the signed-in account,
 * set by the stand-in LoginManager.
 */
public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }
}
