/*
 * Singleton bean that sends comScore page events and StreamSense streaming events through the
 * comScore library's global state. Both sendEvent overloads validate the configuration, set its
 * publisher secret, merge the configuration labels with the caller's labels, and resolve variables
 * in the values. They then set the configured C2 just for the send and restore the previous C2
 * afterwards. The event methods create builders that call back into sendEvent when their send
 * runs.
 */
package nl.obrorex.comscore.services;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.comscore.utils.TransmissionMode;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.event.ComScoreEventBuilder;
import nl.obrorex.comscore.event.ComScoreEventBuilderImpl;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.comscore.event.StreamSenseEventBuilder;
import nl.obrorex.comscore.event.StreamSenseEventBuilderImpl;
import nl.obrorex.comscore.scripting.VariableParser;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.scripting.VariableProviderImpl;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton scope: one instance serves the whole app, so the StreamSense field and the comScore
 * settings are shared by all callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ComScoreService {

    private static final Logger sLogger = LoggerFactory.getLogger(ComScoreService.class);

    @RootContext
    protected Context mRootContext;

    /**
     * One StreamSense instance receives every streaming event sent through this service.
     */
    private final StreamSense mStreamSense = new StreamSense();

    @AfterInject
    protected void onAfterInject() {
        // Initialize comScore
        comScore.setAppContext(mRootContext.getApplicationContext());
        // Live sending keeps the default mode, offline sending is disabled, and keep-alive is
        // turned on.
        comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
        comScore.allowOfflineTransmission(TransmissionMode.DISABLED);
        comScore.setKeepAliveEnabled(true);
    }

    /**
     * Throws a RuntimeException on a missing secret or labels map. It runs first in each
     * sendEvent, so an invalid configuration sends nothing and changes no comScore setting.
     */
    private void validateConfiguration(ComScoreConfiguration configuration) {
        if(configuration.getPublisherSecret() == null) {
            throw new RuntimeException("publisher secret must be set");
        }
        if(configuration.getLabels() == null) {
            throw new RuntimeException("labels cannot be null");
        }
    }

    /**
     * Synchronized on the instance, so two calls cannot interleave their changes to the global
     * publisher secret and C2.
     */
    @Background
    public synchronized void sendEvent(ComScoreConfiguration configuration, ComScoreEventType type, String name, Map<String, String> labels, @Nullable VariableProvider variableProvider) {

        validateConfiguration(configuration);

        comScore.setPublisherSecret(configuration.getPublisherSecret());

        // Set the action variable
        VariableProvider defaultVariableProvider = new VariableProviderImpl(name);

        // Construct map of event labels
        HashMap<String, String> name_label = new HashMap<String, String>(1);
        // Precedence from low to high: the name argument, then the configuration labels, then the
        // caller's labels. For example, name "home" with a configuration label name=start gives
        // name=start.
        name_label.put("name", name);
        HashMap<String, String> combined_labels = combineLabels(name_label, configuration.getLabels());
        combined_labels = combineLabels(combined_labels, labels);

        // Parse out any variables in the labels
        HashMap<String, String> parsed_labels = parseLabels(combined_labels, defaultVariableProvider);

        // A custom variable provider replaces the default one
        if(variableProvider != null) {
            // Parsing starts again from combined_labels, so none of the default provider's
            // substitutions carry over.
            parsed_labels = parseLabels(combined_labels, variableProvider);
        }

        // Temporarily set the configured C2, then send the appropriate event
        String old_c2 = comScore.getCustomerC2();
        // The previous C2 is put back after the send, so code outside this call keeps its own
        // value.
        comScore.setCustomerC2(configuration.getCustomerC2());
        switch (type) {
            case VIEW:
                comScore.view(parsed_labels);
                break;
            case START:
                comScore.start(parsed_labels);
                break;
            default:
                break;
        }
        comScore.setCustomerC2(old_c2);

        // The logged name is the one after substitution, which can differ from the name argument.
        String parsedName = parsed_labels.get("name");
        if(parsedName != null) {
            sLogger.debug("comScore event: {} name={}", type, parsedName);
        } else {
            sLogger.debug("comScore event: {}", type);
        }
    }

    @Background
    public synchronized void sendEvent(ComScoreConfiguration configuration, StreamSenseEventType type, long position, Map<String, String> labels, @Nullable VariableProvider variableProvider) {

        validateConfiguration(configuration);

        comScore.setPublisherSecret(configuration.getPublisherSecret());

        // Unlike the page event there is no "name" label here; caller labels override
        // configuration labels with the same key.
        HashMap<String, String> combined_labels = combineLabels(configuration.getLabels(), labels);

        // Default variable provider without an action
        VariableProvider defaultVariableProvider = new VariableProviderImpl(null);

        // Parse out the labels, using our default variableProvider
        HashMap<String, String> parsed_labels = parseLabels(combined_labels, defaultVariableProvider);

        // Parse out the labels again, although this time using the provided variableProvider
        if(variableProvider != null) {
            parsed_labels = parseLabels(combined_labels, variableProvider);
        }

        // Temporarily set the configured C2
        String old_c2 = comScore.getCustomerC2();
        comScore.setCustomerC2(configuration.getCustomerC2());
        mStreamSense.notify(type, parsed_labels, position);
        comScore.setCustomerC2(old_c2);

        sLogger.debug("StreamSense event: {} position={}", type, position);
    }

    /**
     * Builder for a page event; its send is expected to call back into this service.
     */
    public ComScoreEventBuilder event(ComScoreConfiguration configuration, ComScoreEventType type) {
        return new ComScoreEventBuilderImpl(this, configuration, type);
    }

    /**
     * Builder for a StreamSense event; its send calls the matching sendEvent of this service.
     */
    public StreamSenseEventBuilder event(ComScoreConfiguration configuration, StreamSenseEventType type, long position) {
        return new StreamSenseEventBuilderImpl(this, configuration, type, position);
    }

    /**
     * Returns a new map and leaves both inputs untouched. For example, {a=1, b=2} with overrides
     * {b=3} gives {a=1, b=3}.
     */
    private static HashMap<String, String> combineLabels(Map<String, String> configurationLabels, Map<String, String> overrides) {

        int maxLabels = configurationLabels.size() + overrides.size() + 1;
        HashMap<String, String> result = new HashMap<String, String>(maxLabels);

        // The overrides take precedence over the configuration labels
        result.putAll(configurationLabels);
        result.putAll(overrides);

        return result;
    }

    /**
     * Keys are kept as they are, and every value goes through VariableParser.parse with the given
     * provider. The result is a new map, so the input can be parsed again with another provider.
     */
    public static HashMap<String, String> parseLabels(Map<String, String> input, VariableProvider variableProvider) {
        HashMap<String, String> output = new HashMap<String, String>(input.size());
        for(Map.Entry<String, String> entry : input.entrySet()) {
            String value = VariableParser.parse(entry.getValue(), variableProvider);
            output.put(entry.getKey(), value);
        }
        return output;
    }
}
