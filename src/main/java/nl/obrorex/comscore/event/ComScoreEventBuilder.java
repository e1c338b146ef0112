package nl.obrorex.comscore.event;

import java.util.Map;

import nl.obrorex.comscore.scripting.VariableProvider;

/**
 * Collects the name and labels of a view or start event; send() hands them to the service.
 */
public interface ComScoreEventBuilder {

    ComScoreEventBuilder setName(String name);

    ComScoreEventBuilder setVariableProvider(VariableProvider provider);

    ComScoreEventBuilder addLabel(String key, String value);

    ComScoreEventBuilder addLabels(Map<String, String> labels);

    void send();
}
