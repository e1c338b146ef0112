package com.facebook;

/**
 * Stand-in for the Facebook sign-in service (see README): the user cancelled the login.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
        super("login cancelled");
    }
}
