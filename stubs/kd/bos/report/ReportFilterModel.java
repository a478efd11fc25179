// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The filter panel's model. A checkbox field starts false, a multi base data field as no rows;
 * the others start empty. A base data field holds the loaded record; a multi base data field holds
 * rows whose "fbasedataid" is the loaded record and "fbasedataid_id" its id. Ids of records that
 * do not exist are dropped.
 */
public class ReportFilterModel implements IDataModel {

    private final ReportMetadata metadata;
    private final DynamicObject data;

    public ReportFilterModel(ReportMetadata metadata) {
        this.metadata = metadata;
        this.data = new DynamicObject(metadata.formId);
        for (ReportMetadata.Field field : metadata.filters) {
            data.set(field.key, convert(field, null));
        }
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        ReportMetadata.Field field = metadata.getFilter(key);
        data.set(key, field == null ? value : convert(field, value));
    }

    @Override
    public void setItemValueByID(String key, Object id) {
        setValue(key, id);
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /** The query's filter: the fields' values, a multi base data field giving its records. */
    public FilterInfo toFilterInfo() {
        FilterInfo filterInfo = new FilterInfo();
        for (ReportMetadata.Field field : metadata.filters) {
            Object value = data.get(field.key);
            if ("mulbasedata".equals(field.kind)) {
                DynamicObjectCollection records = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row != null && row.getDynamicObject("fbasedataid") != null) {
                        records.add(row.getDynamicObject("fbasedataid"));
                    }
                }
                value = records;
            }
            filterInfo.addFilterItem(field.key, value);
        }
        return filterInfo;
    }

    /**
     * A value as the field holds it. Text is read by the field's kind: a date as yyyy-MM-dd, ids
     * of a multi base data field separated by commas.
     */
    public static Object convert(ReportMetadata.Field field, Object value) {
        if (value instanceof String && !"text".equals(field.kind) && !"combo".equals(field.kind)) {
            String text = ((String) value).trim();
            if (text.isEmpty()) {
                value = null;
            } else if ("mulbasedata".equals(field.kind)) {
                value = text.split("\\s*,\\s*");
            }
        }
        switch (field.kind) {
            case "mulbasedata":
                return toRows(field, value);
            case "basedata":
                return toRecord(field, value);
            case "checkbox":
                return value == null ? Boolean.FALSE : value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            case "date":
                return value instanceof String ? parseDate((String) value) : value;
            case "integer":
                return value == null || value instanceof Integer ? value : Integer.valueOf(value.toString());
            default:
                return value == null ? null : value.toString();
        }
    }

    private static DynamicObjectCollection toRows(ReportMetadata.Field field, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<Object> items = new ArrayList<>();
        if (value instanceof Object[]) {
            items.addAll(Arrays.asList((Object[]) value));
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null) {
            items.add(value);
        }
        List<Object> ids = new ArrayList<>();
        for (Object item : items) {
            if (!(item instanceof DynamicObject)) {
                ids.add(item);
            }
        }
        Map<Long, DynamicObject> loaded = load(field.entity, ids);
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                rows.add((DynamicObject) item);
                continue;
            }
            DynamicObject record = item instanceof DynamicObject ? (DynamicObject) item : loaded.get(toId(item));
            if (record != null) {
                DynamicObject row = new DynamicObject(field.key);
                row.set("fbasedataid", record);
                row.set("fbasedataid_id", record.getPkValue());
                rows.add(row);
            }
        }
        return rows;
    }

    private static DynamicObject toRecord(ReportMetadata.Field field, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        return load(field.entity, Arrays.asList(value)).get(toId(value));
    }

    /** The records of that entity with these ids, by id. */
    public static Map<Long, DynamicObject> load(String entity, Collection<?> ids) {
        Map<Long, DynamicObject> result = new HashMap<>();
        List<Long> keys = new ArrayList<>();
        for (Object id : ids) {
            if (id != null && toId(id) != 0L) {
                keys.add(toId(id));
            }
        }
        if (keys.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("id", "in", keys);
        for (DynamicObject record : BusinessDataServiceHelper.loadFromCache(entity, filter.toArray()).values()) {
            result.put(record.getLong("id"), record);
        }
        return result;
    }

    static long toId(Object id) {
        if (id instanceof DynamicObject) {
            return ((DynamicObject) id).getLong("id");
        }
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString().trim());
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date (yyyy-MM-dd): " + text, e);
        }
    }
}
