// Stand-in for the host platform's API (kd.bos): not the platform itself. The entity schema as the
// stand-in's database holds it, read from the database's own metadata.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The tables of the entity schema (src/main/resources/schema.sql): a table per entity, named as the
 * entity; an entry is the table {@code <parent table>_<entry key>} with a {@code parentid} column; a
 * reference column carries the referenced entity as its column comment. Read once from the database
 * metadata and forgotten by {@link StandInDatabase#reset}.
 */
public final class EntitySchema {

    private static Map<String, Table> tables;

    private EntitySchema() {
    }

    /** The table of an entity or entry (name in any case), or null if there is none. */
    public static synchronized Table table(String entity) {
        if (tables == null) {
            tables = readTables();
        }
        return tables.get(entity.toLowerCase(Locale.ROOT));
    }

    static synchronized void clear() {
        tables = null;
    }

    private static Map<String, Table> readTables() {
        Map<String, Table> result = new LinkedHashMap<>();
        try (ResultSet rs = StandInDatabase.getConnection().getMetaData().getColumns(null, "PUBLIC", "%", "%")) {
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                Table table = result.computeIfAbsent(tableName.toLowerCase(Locale.ROOT), key -> new Table(tableName));
                String remarks = rs.getString("REMARKS");
                Column column = new Column(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"),
                        remarks == null || remarks.trim().isEmpty() ? null : remarks.trim().toLowerCase(Locale.ROOT));
                table.columns.put(column.field, column);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** A table: an entity or an entry. */
    public static final class Table {

        private final String name;
        private final String entity;
        private final Map<String, Column> columns = new LinkedHashMap<>();

        Table(String name) {
            this.name = name;
            this.entity = name.toLowerCase(Locale.ROOT);
        }

        /** The table name as the database has it. */
        public String getName() {
            return name;
        }

        /** The entity (or entry table) name in lower case. */
        public String getEntity() {
            return entity;
        }

        /** The column of a field (name in any case), or null. */
        public Column column(String field) {
            return columns.get(field.toLowerCase(Locale.ROOT));
        }

        public Collection<Column> columns() {
            return columns.values();
        }

        public boolean isEntry() {
            return columns.containsKey("parentid");
        }

        /** The entry of this table with that key, or null. */
        public Table entry(String key) {
            Table entry = table(entity + "_" + key);
            return entry != null && entry.isEntry() ? entry : null;
        }
    }

    /** A column: a field of an entity or entry. */
    public static final class Column {

        private final String name;
        private final String field;
        private final String typeName;
        private final String target;

        Column(String name, String typeName, String target) {
            this.name = name;
            this.field = name.toLowerCase(Locale.ROOT);
            this.typeName = typeName;
            this.target = target;
        }

        /** The column name as the database has it. */
        public String getName() {
            return name;
        }

        /** The field name in lower case. */
        public String getField() {
            return field;
        }

        public String getTypeName() {
            return typeName;
        }

        /** The referenced entity of a reference column, null for a plain column. */
        public String getTarget() {
            return target;
        }
    }
}
