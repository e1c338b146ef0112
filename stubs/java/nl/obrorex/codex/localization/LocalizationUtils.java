package nl.obrorex.codex.localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the process to a fixed locale, whatever the device is set to.
 */
public class LocalizationUtils {

    public static void setLocale(Context context, String language, String country) {
        final Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        final Resources resources = context.getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
