/*
 * Holds server and push settings that Jackson reads from a JSON resource. Jackson fills the
 * private fields through their annotated property names and skips unknown keys.
 */
package nl.taltaro.tweevoortwaalf.data.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalConfiguration {
    @JsonProperty("serverBaseUrl")
    private String mServerBaseUrl;
    @JsonProperty("serverApiPath")
    private String mServerApiPath;
    @JsonProperty("gcmProjectId")
    private String mGcmProjectId;
    @JsonProperty("pushProjectId")
    private String mPushProjectId;
    /**
     * This JSON key starts with a capital P, unlike the others, and must match the resource
     * exactly.
     */
    @JsonProperty("PushServiceKey")
    private String mPushServiceKey;

    public String getServerBaseUrl() {
        return mServerBaseUrl;
    }

    /**
     * Joins base and path with no separator, so base "x/" and path "api/" give "x/api/".
     */
    public String getServerApiUrl() {
        return mServerBaseUrl + mServerApiPath;
    }

    public String getGcmProjectId() {
        return mGcmProjectId;
    }

    public String getPushProjectId() {
        return mPushProjectId;
    }

    public String getPushServiceKey() {
        return mPushServiceKey;
    }
}
