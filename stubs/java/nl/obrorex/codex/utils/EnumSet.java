package nl.obrorex.codex.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * A small set of enum constants, asked by constant or by ordinal (e.g. a request code that is an
 * ordinal).
 */
public class EnumSet<E extends Enum<E>> {

    private final Set<E> mValues = new HashSet<E>();

    @SafeVarargs
    public static <E extends Enum<E>> EnumSet<E> enumSet(E... values) {
        EnumSet<E> set = new EnumSet<E>();
        for (E value : values) {
            set.mValues.add(value);
        }
        return set;
    }

    public boolean contains(E value) {
        return mValues.contains(value);
    }

    public boolean contains(int ordinal) {
        for (E value : mValues) {
            if (value.ordinal() == ordinal) {
                return true;
            }
        }
        return false;
    }
}
