package nl.obrorex.codex.security.session;

import java.util.Date;

/**
 * A login session of an owner.
 */
public interface Session {
    String getId();

    boolean isOpen();

    boolean isExpired();

    Date getExpirationDate();

    <T> T getOwner(Class<T> ownerType);
}
