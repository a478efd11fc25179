package kd.occ.ocpos.common.util;

import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * Value conversions.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** A number or numeric text as a long id; null and "" give 0. */
    public static long formatObejctToLong(Object value) {
        return DynamicObjectUtils.toLong(value);
    }

    /** The value as text, "" for null. */
    public static String formatStringToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }
}
