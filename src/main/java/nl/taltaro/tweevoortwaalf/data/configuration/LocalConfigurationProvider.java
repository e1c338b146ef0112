/*
 * Chooses between a development and a production configuration, each a raw JSON resource, and
 * keeps the parsed result in a static cache. The chosen name is saved in the private
 * "configuration" SharedPreferences file; an absent or unrecognised name falls back to production.
 * getConfiguration parses on first use and then returns the cached object. setConfigurationName
 * parses the new resource before it saves the name and replaces the cache.
 */
package nl.taltaro.tweevoortwaalf.data.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.taltaro.tweevoortwaalf.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalConfigurationProvider {
    private static final Logger sLogger = LoggerFactory.getLogger(LocalConfigurationProvider.class);
    private static final String sDefaultConfiguration = "Production";
    /**
     * Process-wide cache. Once it is set, getConfiguration(Context) returns it without reading
     * preferences again.
     */
    private static LocalConfiguration sConfiguration;

    /**
     * Maps each selectable name to its raw resource id. Its keys decide the fallback check and the
     * names returned by getAvailableConfigurationNames.
     */
    public static final Map<String, Integer> sConfigurationMap = new HashMap<>();

    static {
        sConfigurationMap.put("Development", R.raw.config_development);
        sConfigurationMap.put("Production", R.raw.config_production);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    public static Set<String> getAvailableConfigurationNames() {
        return sConfigurationMap.keySet();
    }

    /**
     * Returns only map keys. A missing preference or a stored name absent from the map both become
     * "Production".
     */
    public static String getConfigurationName(Context context) {
        String configurationName = getSharedPreferences(context).getString("configuration", null);
        if (configurationName == null) {
            sLogger.debug("selected configuration \"{}\"", sDefaultConfiguration);
            configurationName = sDefaultConfiguration;
        }
        else {
            final Integer config_resource = sConfigurationMap.get(configurationName);
            if (config_resource == null) {
                sLogger.debug("selected configuration \"{}\"", sDefaultConfiguration);
                configurationName = sDefaultConfiguration;
            }
            else {
                sLogger.debug("selected configuration \"{}\"", configurationName);
            }
        }

        return configurationName;
    }

    public static LocalConfiguration getConfiguration(Context context) {
        if (sConfiguration == null) {
            try {
                final String config_name = getConfigurationName(context);
                // This lookup is not null, because getConfigurationName returns only map keys, so
                // unboxing to int does not throw.
                final int resource_id = sConfigurationMap.get(config_name);
                sConfiguration = getConfiguration(context, resource_id);
            }
            catch (IOException e) {
                // On a read or parse failure the cache stays null, this call returns null, and the
                // next call tries again.
                e.printStackTrace();
            }
        }

        return sConfiguration;
    }

    /**
     * Returns true only when the name is known, its resource parses and the preference commit
     * succeeds. An unknown name or a parse failure leaves cache and stored name as they were. A
     * failed commit still leaves the new cache in place.
     */
    public static boolean setConfigurationName(Context context, String configName) {
        boolean result = false;
        try {
            final Integer resource_id = sConfigurationMap.get(configName);
            if (resource_id != null) {
                final LocalConfiguration configuration = getConfiguration(context, resource_id);
                if (configuration != null) {
                    sConfiguration = configuration;
                    sLogger.debug("set configuration \"{}\"", configName);
                    result = getSharedPreferences(context).edit().putString("configuration", configName).commit();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static LocalConfiguration getConfiguration(Context context, int rawResourceId) throws
        IOException {
        final InputStream input_stream = context.getResources().openRawResource(rawResourceId);
        final ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(input_stream, LocalConfiguration.class);
    }
}
