package kd.occ.ocpos.common.util;

/**
 * Value conversions.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** A number or numeric text as a long id; null and "" give 0. */
    public static long formatObejctToLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    /** The value as text, "" for null. */
    public static String formatStringToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }
}
