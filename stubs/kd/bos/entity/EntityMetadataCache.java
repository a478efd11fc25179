// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity;

import kd.bos.db.EntitySchema;

/** Entity metadata, read from the entity schema. */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        EntitySchema.Table table = EntitySchema.table(entityName);
        if (table == null) {
            throw new IllegalArgumentException("Unknown entity: " + entityName);
        }
        return new MainEntityType(table);
    }
}
