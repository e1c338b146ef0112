package nl.taltaro.tweevoortwaalf;

/**
 * Holds the custom C2D_MESSAGE permission name, prefixed with the application package.
 */
public final class Manifest {
    public static final class permission {
    // Gebruik deze om permissions van de app te garanderen
        public static final java.lang.String C2D_MESSAGE = "nl.taltaro.tweevoortwaalf.permission.C2D_MESSAGE";
    }
}
