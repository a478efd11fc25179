// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A data object of an entity: named properties (matched case-insensitively, kept in their order),
 * whose values are plain values, nested DynamicObjects (references) or DynamicObjectCollections (entries).
 * The primary key is the property "id".
 */
public class DynamicObject extends DataEntityBase {

    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(names.values());
    }

    public boolean containsProperty(String name) {
        return values.containsKey(key(name));
    }

    /** The property's value; a dotted name not held as such is followed through loaded references. */
    public Object get(String name) {
        String key = key(name);
        int dot = key.indexOf('.');
        if (values.containsKey(key) || dot < 0) {
            return values.get(key);
        }
        Object head = values.get(key.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        String key = key(name);
        names.putIfAbsent(key, name);
        values.put(key, value);
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
