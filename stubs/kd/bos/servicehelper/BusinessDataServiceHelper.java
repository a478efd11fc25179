// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.EntitySchema;
import kd.bos.db.EntitySql;
import kd.bos.orm.query.QFilter;

/**
 * Loads entity objects. The fields text names header fields, references and entries, comma separated
 * ({@code "id,number,name"}, {@code "owner"}, {@code "warehouse.id"}, {@code "goodsentryentity.saleqty"});
 * null or empty loads every field and entry. The id is always loaded. A reference comes back as the
 * loaded referenced object (all its own fields; its references as ids), or null when it holds no id;
 * an entry as a DynamicObjectCollection of its rows (with the named entry fields). Filters select
 * rows as in {@link QueryServiceHelper}; objects come in id order.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        EntitySchema.Table table = table(entityName);
        DynamicObject row = row(table, pk);
        return row == null ? null : object(table, row, spec(fields));
    }

    /** The first matching object, or null. */
    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, fields, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        EntitySchema.Table table = table(entityName);
        Map<String, List<String>> spec = spec(fields);
        List<DynamicObject> objects = new ArrayList<>();
        for (DynamicObject row : rows(table, filters)) {
            objects.add(object(table, row, spec));
        }
        return objects.toArray(new DynamicObject[0]);
    }

    /** The matching objects by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject object : load(entityName, fields, filters)) {
            objects.put(object.getPkValue(), object);
        }
        return objects;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    private static EntitySchema.Table table(String entityName) {
        EntitySchema.Table table = EntitySchema.table(entityName);
        if (table == null) {
            throw new IllegalArgumentException("Unknown entity: " + entityName);
        }
        return table;
    }

    /** The named fields by their first path segment, each with the rest of its paths; null for all. */
    private static Map<String, List<String>> spec(String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            return null;
        }
        Map<String, List<String>> spec = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            String path = field.trim().toLowerCase(Locale.ROOT);
            if (path.isEmpty()) {
                continue;
            }
            int dot = path.indexOf('.');
            List<String> rest = spec.computeIfAbsent(dot < 0 ? path : path.substring(0, dot), key -> new ArrayList<>());
            if (dot >= 0) {
                rest.add(path.substring(dot + 1));
            }
        }
        return spec;
    }

    /** An object of the table from its row: the fields of spec (all when null), references loaded. */
    private static DynamicObject object(EntitySchema.Table table, DynamicObject row, Map<String, List<String>> spec) {
        DynamicObject object = new DynamicObject(table.getEntity());
        for (EntitySchema.Column column : table.columns()) {
            String field = column.getField();
            if ("parentid".equals(field) && table.isEntry()
                    || spec != null && !spec.containsKey(field) && !"id".equals(field)) {
                continue;
            }
            Object value = row.get(field);
            object.set(field, column.getTarget() == null ? value : reference(column.getTarget(), value));
        }
        for (Map.Entry<String, EntitySchema.Table> entry : table.entries().entrySet()) {
            if (spec != null && !spec.containsKey(entry.getKey())) {
                continue;
            }
            Map<String, List<String>> entrySpec = spec == null || spec.get(entry.getKey()).isEmpty() ? null
                    : spec(String.join(",", spec.get(entry.getKey())));
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject entryRow : rows(entry.getValue(), new QFilter("parentid", "=", object.getPkValue()))) {
                rows.add(object(entry.getValue(), entryRow, entrySpec));
            }
            object.set(entry.getKey(), rows);
        }
        return object;
    }

    /** The referenced object with all its own fields (its references as ids), or null. */
    private static DynamicObject reference(String entityName, Object id) {
        if (id == null || id instanceof Number && ((Number) id).longValue() == 0L) {
            return null;
        }
        EntitySchema.Table table = EntitySchema.table(entityName);
        DynamicObject row = table == null ? null : row(table, id);
        DynamicObject object = new DynamicObject(entityName);
        if (row == null) {
            object.set("id", id);
            return object;
        }
        for (EntitySchema.Column column : table.columns()) {
            object.set(column.getField(), row.get(column.getField()));
        }
        return object;
    }

    private static DynamicObject row(EntitySchema.Table table, Object id) {
        DynamicObjectCollection rows = rows(table, new QFilter("id", "=", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The table's rows that match the filters, in id order, with a property per column. */
    private static DynamicObjectCollection rows(EntitySchema.Table table, QFilter... filters) {
        List<String> fields = new ArrayList<>();
        for (EntitySchema.Column column : table.columns()) {
            fields.add(column.getField());
        }
        return EntitySql.select(table.getEntity(), String.join(",", fields), filters, "id").rows();
    }
}
