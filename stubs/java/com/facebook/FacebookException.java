package com.facebook;

/**
 * Stand-in for the Facebook sign-in service (see README).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
