// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.utils;

import java.util.Collection;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** True for null, an empty text or an empty collection. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        return value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
