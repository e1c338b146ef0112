package nl.obrorex.codex.tracking;

/**
 * Something that analytics can name, e.g. a screen.
 */
public interface Trackable<T> {

    T getTrackableIdentifier();
}
