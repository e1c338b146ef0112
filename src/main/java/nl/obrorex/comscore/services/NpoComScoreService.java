/*
 * Variant of ComScoreService whose StreamSense events need a program id. The plain factory throws,
 * and the prid factory returns a builder that looks up extra labels for that id before it sends.
 * Page events are handled as in the parent.
 */
package nl.obrorex.comscore.services;

import com.comscore.streaming.StreamSenseEventType;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.event.NpoStreamSenseEventBuilderImpl;
import nl.obrorex.comscore.event.StreamSenseEventBuilder;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NpoComScoreService extends ComScoreService {

    @Override
    public StreamSenseEventBuilder event(ComScoreConfiguration configuration, StreamSenseEventType type, long position) {
        // Callers must use the overload below, which takes the program id.
        throw new RuntimeException("StreamSense events without prid are not supported in NpoComScoreService");
    }

    public StreamSenseEventBuilder event(ComScoreConfiguration configuration, StreamSenseEventType type, String prid, long position) {
        return new NpoStreamSenseEventBuilderImpl(this, configuration, type, prid, position);
    }
}
