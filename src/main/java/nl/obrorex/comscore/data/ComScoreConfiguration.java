package nl.obrorex.comscore.data;

import java.util.Map;

/**
 * The account and the fixed labels that go with every event.
 */
public interface ComScoreConfiguration {

    String getPublisherSecret();

    String getCustomerC2();

    /**
     * Labels of view and start events; values may hold [variable] tokens.
     */
    Map<String, String> getLabels();

    /**
     * Labels of StreamSense events.
     */
    Map<String, String> getStreamSenseLabels();
}
