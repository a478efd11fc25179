package kd.occ.ocpos.common.util;

/**
 * String checks.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** True when value is neither null nor "". */
    public static boolean isNotNull(String value) {
        return value != null && !value.isEmpty();
    }
}
