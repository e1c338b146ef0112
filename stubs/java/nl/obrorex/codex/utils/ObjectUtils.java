package nl.obrorex.codex.utils;

/**
 * Helpers for describing objects.
 */
public class ObjectUtils {

    /**
     * Gives "SimpleName[value1, value2, ...]".
     */
    public static String objectToString(Class<?> type, Object... values) {
        final StringBuilder builder = new StringBuilder(type.getSimpleName()).append('[');
        for (int i = 0; i < values.length; i++) {
            builder.append(i > 0 ? ", " : "").append(values[i]);
        }
        return builder.append(']').toString();
    }
}
