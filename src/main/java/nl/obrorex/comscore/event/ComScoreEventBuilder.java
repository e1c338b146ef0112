package nl.obrorex.comscore.event;

/**
 * Collects the name of a view or start event; send() hands it to the service.
 */
public interface ComScoreEventBuilder {

    ComScoreEventBuilder setName(String name);

    void send();
}
