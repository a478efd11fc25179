package kd.occ.ocpos.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * Null-safe reads from data objects and query rows. A path such as "entry.ref.field" is read from
 * a row property of that name when there is one, else by following the references (DynamicObject.get).
 */
public final class DynamicObjectUtil {

    private DynamicObjectUtil() {
    }

    /** The primary key of the reference held under key, 0 when there is none. */
    public static long getPkValue(DynamicObject row, String key) {
        return DynamicObjectUtils.getPkValue(row, key);
    }

    /** The value at path as a long id, 0 when absent. */
    public static long getLong(DynamicObject row, String path) {
        return DynamicObjectUtils.getLong(row, path);
    }

    /** The value at path as text, null when absent. */
    public static String getString(DynamicObject row, String path) {
        Object value = row == null ? null : row.get(path);
        return value == null ? null : value.toString();
    }
}
