package nl.obrorex.codex.security.session;

/**
 * Keeps the current session; putting null clears it.
 */
public interface SessionStorage {
    Session getSession();

    boolean putSession(Object session);
}
