// Stand-in for the host platform's API (kd.bos): not the platform itself. Turns an entity query
// (select fields, filters, order-by) into one SQL SELECT over the entity schema.
package kd.bos.db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSetFactory;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.EntitySchema.Column;
import kd.bos.db.EntitySchema.Table;
import kd.bos.orm.query.QFilter;

/**
 * One SELECT on an entity. Field paths resolve generically through {@link EntitySchema}:
 * {@code f} (a header field), {@code entry.f}, {@code entry.subentry.f}, {@code ref} and {@code ref.id}
 * (the id held by the reference column), {@code ref.f}, {@code ref.entry.f}, {@code entry.ref.f} and
 * chains of these; every entry or reference on a path is LEFT JOINed once. Naming an entry in the
 * select or order-by gives one row per entry row. A filter on an entry that the select does not name
 * keeps the rows for which some row of that entry matches (an EXISTS over the same joins), so it never
 * multiplies rows. Select and order-by items are expressions of the data set language
 * ({@link SqlExpression}) over paths, aliased with or without {@code as}; an item without alias is
 * named by its text ({@code material.number}, {@code owner.id}).
 * Every filter value is a bound parameter.
 */
public final class EntitySql {

    private final String entity;
    private final String sql;
    private final List<Object> params;
    private final List<String> names;

    private EntitySql(String entity, String sql, List<Object> params, List<String> names) {
        this.entity = entity;
        this.sql = sql;
        this.params = params;
        this.names = names;
    }

    /**
     * The SELECT of the given fields (comma separated) of an entity's rows that match all filters,
     * ordered by orderBy (comma separated items with optional asc/desc; null or empty for none). The
     * result columns are labelled by the select names.
     */
    public static EntitySql select(String entity, String selectFields, QFilter[] filters, String orderBy) {
        Table root = EntitySchema.table(entity);
        if (root == null) {
            throw new IllegalArgumentException("Unknown entity: " + entity);
        }
        From from = new From(root, "t", true);
        List<String> names = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        for (SqlExpression.Item item : SqlExpression.items(new String[] {selectFields})) {
            String name = item.name(from);
            select.append(select.length() == 0 ? "" : ", ")
                    .append(SqlExpression.translate(item.expression, from, null, new ArrayList<>()))
                    .append(" AS ").append(quote(name));
            names.add(name);
        }
        StringBuilder order = new StringBuilder();
        for (SqlExpression.Order item : SqlExpression.orders(new String[] {orderBy == null ? "" : orderBy})) {
            order.append(order.length() == 0 ? "" : ", ")
                    .append(SqlExpression.translate(item.expression, from, null, new ArrayList<>()))
                    .append(item.descending ? " DESC" : "");
        }
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        from.entriesAllowed = false;
        int existsCount = 0;
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            List<Object> filterParams = new ArrayList<>();
            try {
                conditions.add(condition(filter, from, filterParams));
            } catch (NewEntryNeeded e) {
                filterParams.clear();
                From sub = new From(root, "x" + (++existsCount) + "_", true);
                for (String path : from.selectPaths) {
                    sub.ref(path);
                }
                String condition = condition(filter, sub, filterParams);
                StringBuilder exists = new StringBuilder("EXISTS (SELECT 1 FROM ").append(quote(root.getName()))
                        .append(' ').append(sub.alias("")).append(sub.joins).append(" WHERE ")
                        .append(sub.alias("")).append(".\"ID\" = ").append(from.alias("")).append(".\"ID\"");
                for (String key : from.entryKeys) {
                    exists.append(" AND ").append(sub.alias(key)).append(".\"ID\" IS NOT DISTINCT FROM ")
                            .append(from.alias(key)).append(".\"ID\"");
                }
                conditions.add(exists.append(" AND (").append(condition).append("))").toString());
            }
            params.addAll(filterParams);
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(select).append(" FROM ")
                .append(quote(root.getName())).append(' ').append(from.alias("")).append(from.joins);
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(conditions.get(i)).append(')');
        }
        if (order.length() > 0) {
            sql.append(" ORDER BY ").append(order);
        }
        return new EntitySql(entity, sql.toString(), params, names);
    }

    public String getSql() {
        return sql;
    }

    /** The bound values, in the order of the SQL's parameters. */
    public List<Object> getParams() {
        return params;
    }

    /** Runs the query (as a data set): one plain object per row, with the select names as properties. */
    public DynamicObjectCollection rows() {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : DataSetFactory.fromSql(sql, params, names)) {
            DynamicObject object = new DynamicObject(entity);
            for (String name : names) {
                object.set(name, row.get(name));
            }
            rows.add(object);
        }
        return rows;
    }

    /** A value as it is bound: an enum by its name, a date as a timestamp. */
    static Object bindValue(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    /** The SQL condition of a filter and its nests (read left to right); values go to params. */
    private static String condition(QFilter filter, From from, List<Object> params) {
        String sql = single(filter, from, params);
        String lastOp = null;
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            if (lastOp != null && !lastOp.equals(nest.getOp())) {
                sql = "(" + sql + ")";
            }
            sql = sql + " " + nest.getOp() + " (" + condition(nest.getFilter(), from, params) + ")";
            lastOp = nest.getOp();
        }
        return sql;
    }

    private static String single(QFilter filter, From from, List<Object> params) {
        String column = from.ref(filter.getProperty());
        String cp = QFilter.normalizedCp(filter.getCP());
        Object given = filter.getValue();
        if (given instanceof Collection || given != null && given.getClass().isArray()) {
            // = and != (<>) with a list of values compare with each of them: in and not in.
            cp = "=".equals(cp) ? "in" : "!=".equals(cp) || "<>".equals(cp) ? "not in" : cp;
        }
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "like":
            case "not like":
                params.add(bindValue(filter.getValue()));
                return column + " " + cp.toUpperCase(Locale.ROOT) + " ?";
            case "is null":
            case "is not null":
                return column + " " + cp.toUpperCase(Locale.ROOT);
            case "in":
            case "not in": {
                List<Object> values = QFilter.values(filter.getValue());
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1 = 0" : "1 = 1";
                }
                StringBuilder marks = new StringBuilder();
                for (Object value : values) {
                    marks.append(marks.length() == 0 ? "?" : ", ?");
                    params.add(bindValue(value));
                }
                return column + " " + cp.toUpperCase(Locale.ROOT) + " (" + marks + ")";
            }
            default:
                throw new IllegalArgumentException("Unsupported comparison: " + filter.getCP());
        }
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Raised when a filter needs an entry that the select did not join. */
    private static final class NewEntryNeeded extends RuntimeException {

        NewEntryNeeded() {
            super(null, null, false, false);
        }
    }

    /** The FROM part: the root table and the LEFT JOINs of the entries and references on the paths. */
    private static final class From implements SqlExpression.Scope {

        private final Table root;
        private final String prefix;
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, String> aliases = new HashMap<>();
        private final List<String> entryKeys = new ArrayList<>();
        private final List<String> selectPaths = new ArrayList<>();
        private boolean entriesAllowed;

        From(Table root, String prefix, boolean entriesAllowed) {
            this.root = root;
            this.prefix = prefix;
            this.entriesAllowed = entriesAllowed;
            aliases.put("", prefix + "0");
        }

        String alias(String key) {
            return aliases.get(key);
        }

        /** The column expression of a path, joining what the path passes through. */
        @Override
        public String ref(String path) {
            if (entriesAllowed) {
                selectPaths.add(path);
            }
            String[] segments = path.trim().split("\\.");
            Table table = root;
            String key = "";
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                String alias = aliases.get(key);
                Column column = table.column(segment);
                key = key + "." + segment.toLowerCase(Locale.ROOT);
                if (column != null) {
                    String reference = alias + "." + quote(column.getName());
                    if (i == segments.length - 1) {
                        return reference;
                    }
                    if (column.getTarget() == null) {
                        throw unknown(path, segment);
                    }
                    if (i == segments.length - 2 && "id".equalsIgnoreCase(segments[i + 1])) {
                        return reference;
                    }
                    Table target = EntitySchema.table(column.getTarget());
                    if (target == null) {
                        throw new IllegalArgumentException("Unknown entity " + column.getTarget() + " referenced by "
                                + table.getEntity() + "." + column.getField());
                    }
                    join(key, target, reference, false);
                    table = target;
                } else {
                    Table entry = table.entry(segment);
                    if (entry == null) {
                        throw unknown(path, segment);
                    }
                    join(key, entry, alias + ".\"ID\"", true);
                    table = entry;
                }
            }
            throw unknown(path, path);
        }

        /** A path is named by its text. */
        @Override
        public String name(String path) {
            return path;
        }

        private void join(String key, Table table, String parentColumn, boolean entry) {
            if (aliases.containsKey(key)) {
                return;
            }
            if (entry && !entriesAllowed) {
                throw new NewEntryNeeded();
            }
            String alias = prefix + (aliases.size());
            aliases.put(key, alias);
            joins.append(" LEFT JOIN ").append(quote(table.getName())).append(' ').append(alias).append(" ON ")
                    .append(alias).append(entry ? ".\"PARENTID\" = " : ".\"ID\" = ").append(parentColumn);
            if (entry) {
                entryKeys.add(key);
            }
        }

        private IllegalArgumentException unknown(String path, String segment) {
            return new IllegalArgumentException("Unknown field '" + segment + "' in path '" + path + "' of entity "
                    + root.getEntity());
        }
    }
}
