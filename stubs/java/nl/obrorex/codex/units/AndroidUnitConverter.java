package nl.obrorex.codex.units;

import android.content.Context;

/**
 * Converts between display units.
 */
public class AndroidUnitConverter {

    public static int getPixelsFromDips(Context context, float dips) {
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }
}
