/*
 * Keeps the service, configuration and event type given at construction, plus a name set later;
 * send forwards all of them to ComScoreService.sendEvent with an empty label map and a null final
 * argument.
 */
package nl.obrorex.comscore.event;

import java.util.Collections;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.services.ComScoreService;

/**
 * Collects the name, then passes it to the service in a single sendEvent call.
 */
public class ComScoreEventBuilderImpl implements ComScoreEventBuilder {

    private final ComScoreService mService;
    private final ComScoreConfiguration mConfiguration;
    private final ComScoreEventType mType;
    private String mName;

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
    public void send() {
        // Without an earlier setName call the name passed is null; each send makes a new sendEvent
        // call with whatever name is current.
        mService.sendEvent(mConfiguration, mType, mName, Collections.<String, String>emptyMap(), null);
    }
}
