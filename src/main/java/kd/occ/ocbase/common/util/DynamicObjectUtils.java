package kd.occ.ocbase.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Null-safe reads of ids from data objects and query rows. A path such as "owner.id" is read
 * from a row property of that name when there is one, else by following the references (DynamicObject.get).
 */
public final class DynamicObjectUtils {

    private DynamicObjectUtils() {
    }

    /** The object's primary key, 0 for null. */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : toLong(obj.getPkValue());
    }

    /** The primary key of the reference held under key, 0 when there is none. */
    public static long getPkValue(DynamicObject row, String key) {
        return getLong(row, key);
    }

    /** The value at path as a long id (a reference gives its primary key), 0 when absent. */
    public static long getLong(DynamicObject obj, String path) {
        return obj == null ? 0L : toLong(obj.get(path));
    }

    /** The primary key of each element. */
    public static List<Long> getIdList(DynamicObjectCollection rows) {
        List<Long> ids = new ArrayList<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                ids.add(getPkValue(row));
            }
        }
        return ids;
    }

    /** A number or numeric text as a long id, a data object as its primary key; null and "" give 0. */
    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }
}
