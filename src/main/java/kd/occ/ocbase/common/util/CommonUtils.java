package kd.occ.ocbase.common.util;

import java.util.Collection;

/**
 * Common value checks.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** True for null, an empty string and an empty collection. */
    public static boolean isNull(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return false;
    }
}
