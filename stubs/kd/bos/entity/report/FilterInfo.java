// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * The filter panel's values at query time, by field key: a base data field gives its object, a
 * multi base data field a collection of the objects, other fields their plain values. Head filters
 * are the conditions set on the list's column headers.
 */
public class FilterInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<QFilter> headFilters = new ArrayList<>();

    public void addFilterItem(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public Date getDate(String key) {
        return (Date) values.get(key);
    }

    /** 0 when the field is empty. */
    public int getInt(String key) {
        Object value = values.get(key);
        return value == null ? 0 : (Integer) value;
    }

    /** false when the field is empty. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value != null && (Boolean) value;
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }

    /** The list's column-header filters themselves: a caller that changes the list changes the filter. */
    public List<QFilter> getHeadFilters() {
        return headFilters;
    }

    public void setHeadFilters(List<QFilter> filters) {
        headFilters.clear();
        headFilters.addAll(filters);
    }
}
