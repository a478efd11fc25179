package kd.occ.ocbase.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

/**
 * Common value checks.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** True for null, an empty string and an empty collection. */
    public static boolean isNull(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
