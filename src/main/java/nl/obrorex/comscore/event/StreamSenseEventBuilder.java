package nl.obrorex.comscore.event;

import java.util.Map;

import nl.obrorex.comscore.scripting.VariableProvider;

/**
 * Collects the labels of a StreamSense event; send() hands them to the service.
 */
public interface StreamSenseEventBuilder {

    StreamSenseEventBuilder setVariableProvider(VariableProvider provider);

    StreamSenseEventBuilder addLabel(String key, String value);

    StreamSenseEventBuilder addLabels(Map<String, String> labels);

    void send();
}
