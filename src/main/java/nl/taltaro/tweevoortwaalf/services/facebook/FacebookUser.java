package nl.taltaro.tweevoortwaalf.services.facebook;

/**
 * A Facebook friend of the user; the uid is sent to the server to find friends who play too.
 */
public class FacebookUser {
    public String uid;
}
