/*
 * Supplies fixed settings to the analytics library: a map of page labels, two account values and
 * an empty stream-label map. The label map is one static HashMap returned by reference.
 * ComScoreService writes the app version and advertising ID into it, and those writes are seen by
 * every instance.
 */
package nl.taltaro.tweevoortwaalf.services.comscore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ComScoreConfiguration implements nl.obrorex.comscore.data.ComScoreConfiguration {

    /**
     * Shared by all instances and changed in place by its callers, not only filled in by the
     * static block.
     */
    private static final Map<String, String> sLabels = new HashMap<String, String>();

    static {
        sLabels.put("ns_site", "po-totaal");
        // The bracketed part is stored as literal text; nothing in this class replaces it.
        sLabels.put("name", "2voor12.app.[action]");

        sLabels.put("potag1", "2voor12");
        sLabels.put("potag2", "app");
        sLabels.put("potag3", "taltaro");
        sLabels.put("potag4", "taltaro");
        sLabels.put("potag5", "programma");
        sLabels.put("potag6", "geen");
        sLabels.put("potag7", "npo2");
        sLabels.put("potag8", "app");
        sLabels.put("potag9", "app");

        sLabels.put("taltaro_title", "2voor12app");
        sLabels.put("pom_appname", "2voor12");

        // replaced by the installed version name once the service is injected
        sLabels.put("pom_appver", "unknown");
    }

    @Override
    public String getPublisherSecret() {
        return "YOUR_PUBLISHER_SECRET";
    }

    @Override
    public String getCustomerC2() {
        return "YOUR_CUSTOMER_C2";
    }

    @Override
    public Map<String, String> getLabels() {
        return sLabels;
    }

    @Override
    public Map<String, String> getStreamSenseLabels() {
        // Collections.emptyMap is immutable, so callers that try to add to it get
        // UnsupportedOperationException.
        return Collections.emptyMap();
    }

}
