// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.EntitySchema;
import kd.bos.db.EntitySql;
import kd.bos.orm.query.QFilter;

/**
 * Loads entity objects. The fields text names header fields and references, comma separated
 * ({@code "id,number,name"}, {@code "owner"}, {@code "warehouse.id"}); null or empty loads every field.
 * The id is always loaded. A reference comes back as the loaded referenced object (all its own fields;
 * its references as ids), or null when it holds no id. Filters select rows as in
 * {@link QueryServiceHelper}; objects come in id order.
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
        Set<String> spec = spec(fields);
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

    /** The first path segments of the named fields; null for all. */
    private static Set<String> spec(String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            return null;
        }
        Set<String> spec = new HashSet<>();
        for (String field : fields.split(",")) {
            String path = field.trim().toLowerCase(Locale.ROOT);
            if (path.isEmpty()) {
                continue;
            }
            int dot = path.indexOf('.');
            spec.add(dot < 0 ? path : path.substring(0, dot));
        }
        return spec;
    }

    /** An object of the table from its row: the fields of spec (all when null), references loaded. */
    private static DynamicObject object(EntitySchema.Table table, DynamicObject row, Set<String> spec) {
        DynamicObject object = new DynamicObject(table.getEntity());
        for (EntitySchema.Column column : table.columns()) {
            String field = column.getField();
            if (spec != null && !spec.contains(field) && !"id".equals(field)) {
                continue;
            }
            Object value = row.get(field);
            object.set(field, column.getTarget() == null ? value : reference(column.getTarget(), value));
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
