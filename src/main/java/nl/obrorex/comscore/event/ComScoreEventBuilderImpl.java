package nl.obrorex.comscore.event;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.services.ComScoreService;

/**
 * Collects the name, labels and an optional variable provider, then passes them to the service in
 * a single sendEvent call.
 */
public class ComScoreEventBuilderImpl implements ComScoreEventBuilder {

    private final ComScoreService mService;
    private final ComScoreConfiguration mConfiguration;
    private final ComScoreEventType mType;
    private final Map<String, String> mLabels = new HashMap<String, String>();
    private String mName;
    private VariableProvider mVariableProvider;

    public ComScoreEventBuilderImpl(ComScoreService service, ComScoreConfiguration configuration, ComScoreEventType type) {
        mService = service;
        mConfiguration = configuration;
        mType = type;
    }

    @Override
    public ComScoreEventBuilder setName(String name) {
        mName = name;

        return this;
    }

    @Override
    public ComScoreEventBuilder setVariableProvider(VariableProvider provider) {
        mVariableProvider = provider;

        return this;
    }

    @Override
    public ComScoreEventBuilder addLabel(String key, String value) {
        mLabels.put(key, value);

        return this;
    }

    @Override
    public ComScoreEventBuilder addLabels(Map<String, String> labels) {
        mLabels.putAll(labels);

        return this;
    }

    @Override
    public void send() {
        mService.sendEvent(mConfiguration, mType, mName, mLabels, mVariableProvider);
    }
}
