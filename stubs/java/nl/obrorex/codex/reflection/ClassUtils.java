package nl.obrorex.codex.reflection;

/**
 * Helpers for types.
 */
public class ClassUtils {

    /**
     * The object as the type, or null when it is null or of another type.
     */
    public static <T> T castOrNull(Class<T> type, Object object) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
