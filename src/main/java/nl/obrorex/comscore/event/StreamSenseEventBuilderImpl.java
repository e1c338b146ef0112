/*
 * Collects the labels and an optional variable provider for one StreamSense event, then hands them
 * to ComScoreService.sendEvent together with the type and position fixed at construction. The
 * setters return this, so calls can be chained. Each call to send passes the labels as they stand
 * at that moment.
 */
package nl.obrorex.comscore.event;

import com.comscore.streaming.StreamSenseEventType;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.services.ComScoreService;

public class StreamSenseEventBuilderImpl implements StreamSenseEventBuilder {

    private final ComScoreService mService;
    private final ComScoreConfiguration mConfiguration;
    private final StreamSenseEventType mType;
    private final long mPosition;
    /**
     * Keyed by label name; adding a key again keeps only the last value.
     */
    private final Map<String, String> mLabels = new HashMap<String, String>();
    /**
     * Stays null unless it is set; the service then resolves variables with its default provider
     * only.
     */
    private VariableProvider mVariableProvider;

    public StreamSenseEventBuilderImpl(ComScoreService service, ComScoreConfiguration configuration, StreamSenseEventType type, long position) {
        mService = service;
        mConfiguration = configuration;
        mType = type;
        mPosition = position;
    }

    @Override
    public StreamSenseEventBuilder setVariableProvider(VariableProvider provider) {
        mVariableProvider = provider;

        return this;
    }

    @Override
    public StreamSenseEventBuilder addLabel(String key, String value) {
        mLabels.put(key, value);

        return this;
    }

    @Override
    public StreamSenseEventBuilder addLabels(Map<String, String> labels) {
        mLabels.putAll(labels);

        return this;
    }

    @Override
    public void send() {
        mService.sendEvent(mConfiguration, mType, mPosition, mLabels, mVariableProvider);
    }
}
