/*
 * Checks which configuration name LocalConfigurationProvider reports: Production by default,
 * unchanged by a value put straight into preferences, changed by setConfigurationName.
 */
package nl.taltaro.tweevoortwaalf.data;

import android.content.Context;

import org.junit.Test;

import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfigurationProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataLayerTest extends AppTestCase {

    @Test
    public void configurationFallsBackToProduction() {
        assertEquals("Production", LocalConfigurationProvider.getConfigurationName(mContext));
        // A name written directly into the configuration preferences is not picked up.
        mContext.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit().putString("configuration", "Staging").commit();
        assertEquals("Production", LocalConfigurationProvider.getConfigurationName(mContext));
        assertTrue(LocalConfigurationProvider.setConfigurationName(mContext, "Development"));
        assertEquals("Development", LocalConfigurationProvider.getConfigurationName(mContext));
    }
}
