// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.EntitySchema;

/** The metadata of an entity. */
public class MainEntityType {

    private final EntitySchema.Table table;

    MainEntityType(EntitySchema.Table table) {
        this.table = table;
    }

    /** The header fields besides the primary key, in schema order: field name to column type. */
    public Map<String, String> getAllFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (EntitySchema.Column column : table.columns()) {
            if (!"id".equals(column.getField())) {
                fields.put(column.getField(), column.getTypeName());
            }
        }
        return fields;
    }
}
