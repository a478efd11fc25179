// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algo.datatype.DataType;
import kd.bos.db.SqlExpression;
import kd.bos.db.StandInDatabase;

/**
 * A data set as a SELECT on the stand-in's database: its SQL, the values of its "?" in order, and its column
 * names. Every operation wraps the SQL as a subquery whose columns are renamed by position (t(c1, c2, ...)), so
 * the names themselves never appear in SQL. The rows are read when the set is iterated. The items of the last
 * orderBy stay with the set: filter, select and group by sort their query by them while they pass the sorted columns on.
 */
final class SqlDataSet implements DataSet {

    final String sql;
    final List<Object> params;
    final List<String> names;
    final List<SqlExpression.Order> order;
    private List<ColumnType> types;

    SqlDataSet(String sql, List<Object> params, List<String> names) {
        this(sql, params, names, Collections.emptyList());
    }

    SqlDataSet(String sql, List<Object> params, List<String> names, List<SqlExpression.Order> order) {
        this.sql = sql;
        this.params = Collections.unmodifiableList(new ArrayList<>(params));
        this.names = Collections.unmodifiableList(new ArrayList<>(names));
        this.order = order;
    }

    static SqlDataSet fromSql(String sql, List<Object> params) {
        List<ColumnType> types = describe(sql);
        List<String> names = new ArrayList<>(types.size());
        for (ColumnType type : types) {
            names.add(type.label);
        }
        SqlDataSet dataSet = new SqlDataSet(sql, params == null ? Collections.emptyList() : params, names);
        dataSet.types = types;
        return dataSet;
    }

    /** "(sql) alias(c1, ..., cn)". */
    String from(String alias) {
        StringBuilder from = new StringBuilder("(").append(sql).append(") ").append(alias).append('(');
        for (int i = 0; i < names.size(); i++) {
            from.append(i == 0 ? "" : ", ").append(column(i));
        }
        return from.append(')').toString();
    }

    static String column(int index) {
        return "c" + (index + 1);
    }

    /** The position of the named column (case-insensitive, first match), or -1. */
    int indexOf(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** This set's columns, referenced through the given subquery alias. */
    SqlExpression.Scope scope(String alias) {
        return new SqlExpression.Scope() {
            @Override
            public String ref(String name) {
                int index = indexOf(name);
                return index < 0 ? null : alias + "." + column(index);
            }

            @Override
            public String name(String name) {
                int index = indexOf(name);
                return index < 0 ? null : names.get(index);
            }
        };
    }

    /** "t.c1, ..., t.cn". */
    String allColumns(String alias) {
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            columns.append(i == 0 ? "" : ", ").append(alias).append('.').append(column(i));
        }
        return columns.toString();
    }

    /**
     * " ORDER BY ..." of the given items on a query over this set as "t"; "" when there are none or when one sorts by
     * a column that the query does not pass on under its own name. The query's result columns are given as their SQL
     * and their names; null columns stand for all of this set's columns, passed on as they are.
     */
    String orderSql(List<SqlExpression.Order> items, List<String> columns, List<String> names) {
        SqlExpression.Scope scope = scope("t");
        List<String> kept = new ArrayList<>();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            if (columns.get(i).equals(scope.ref(names.get(i)))) {
                kept.add(columns.get(i));
            }
        }
        List<String> sorted = new ArrayList<>();
        SqlExpression.Scope sorting = new SqlExpression.Scope() {
            @Override
            public String ref(String name) {
                String ref = scope.ref(name);
                sorted.add(ref);
                return ref;
            }

            @Override
            public String name(String name) {
                return scope.name(name);
            }
        };
        StringBuilder order = new StringBuilder();
        for (SqlExpression.Order item : items) {
            order.append(order.length() == 0 ? " ORDER BY " : ", ")
                    .append(SqlExpression.translate(item.expression, sorting, null, new ArrayList<>()))
                    .append(item.descending ? " DESC" : " ASC");
        }
        sorted.removeIf(ref -> ref == null);
        return columns == null || kept.containsAll(sorted) ? order.toString() : "";
    }

    List<ColumnType> types() {
        if (types == null) {
            types = describe(sql);
        }
        return types;
    }

    @Override
    public DataSet select(String fields) {
        return select(false, new String[] {fields});
    }

    @Override
    public DataSet select(String[] fields) {
        return select(false, fields);
    }

    @Override
    public DataSet select(boolean distinct, String[] fields) {
        SqlExpression.Scope scope = scope("t");
        List<Object> bound = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        List<String> selected = new ArrayList<>();
        for (SqlExpression.Item item : SqlExpression.items(fields)) {
            columns.add(SqlExpression.translate(item.expression, scope, null, bound));
            selected.add(item.name(scope));
        }
        String order = orderSql(this.order, columns, selected);
        String select = (distinct ? "SELECT DISTINCT " : "SELECT ") + String.join(", ", columns) + " FROM " + from("t")
                + order;
        return new SqlDataSet(select, concat(params, bound), selected,
                order.isEmpty() ? Collections.emptyList() : this.order);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new SqlGroupbyDataSet(this, fields);
    }

    @Override
    public DataSet union(DataSet... others) {
        List<SqlDataSet> parts = new ArrayList<>();
        parts.add(this);
        for (DataSet other : others) {
            parts.add((SqlDataSet) other);
        }
        // A column whose parts differ in kind (e.g. a null-only text column against dates) is cast to the first
        // part's type that is not text, which HSQLDB needs to combine them.
        ColumnType[] targets = new ColumnType[names.size()];
        for (int i = 0; i < targets.length; i++) {
            for (SqlDataSet part : parts) {
                ColumnType type = part.types().get(i);
                if (type.family() != ColumnType.TEXT && type.family() != ColumnType.OTHER) {
                    targets[i] = type;
                    break;
                }
            }
        }
        StringBuilder union = new StringBuilder();
        List<Object> bound = new ArrayList<>();
        for (SqlDataSet part : parts) {
            if (part.names.size() != names.size()) {
                throw new IllegalArgumentException("union of data sets with " + names.size() + " and "
                        + part.names.size() + " columns");
            }
            union.append(union.length() == 0 ? "SELECT " : " UNION ALL SELECT ");
            for (int i = 0; i < names.size(); i++) {
                String column = "t." + column(i);
                ColumnType type = part.types().get(i);
                if (targets[i] != null && type.family() != targets[i].family()) {
                    column = "CAST(" + column + " AS " + targets[i].sql() + ")";
                }
                union.append(i == 0 ? "" : ", ").append(column);
            }
            union.append(" FROM ").append(part.from("t"));
            bound.addAll(part.params);
        }
        return new SqlDataSet(union.toString(), bound, names);
    }

    @Override
    public DataSet filter(String expression) {
        return filter(expression, null);
    }

    @Override
    public DataSet filter(String expression, Map<String, Object> params) {
        List<Object> bound = new ArrayList<>();
        String condition = SqlExpression.translate(SqlExpression.tokenize(expression), scope("t"), params, bound);
        String filtered = "SELECT " + allColumns("t") + " FROM " + from("t") + " WHERE " + condition
                + orderSql(order, null, null);
        return new SqlDataSet(filtered, concat(this.params, bound), names, order);
    }

    @Override
    public DataSet where(String expression) {
        return filter(expression, null);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<SqlExpression.Order> items = SqlExpression.orders(fields);
        if (items.isEmpty()) {
            return this;
        }
        String ordered = "SELECT " + allColumns("t") + " FROM " + from("t") + orderSql(items, null, null);
        return new SqlDataSet(ordered, params, names, items);
    }

    @Override
    public DataSet copy() {
        // Gives this same set rather than a new one: here every iteration runs the SELECT again,
        // whereas the platform's data set can be iterated only once and copy() is what gives a
        // second one to read.
        return this;
    }

    @Override
    public DataSet distinct() {
        return new SqlDataSet("SELECT DISTINCT " + allColumns("t") + " FROM " + from("t"), params, names);
    }

    @Override
    public JoinDataSet leftJoin(DataSet right) {
        return join(right, JoinType.LEFT);
    }

    @Override
    public JoinDataSet fullJoin(DataSet right) {
        return join(right, JoinType.FULL);
    }

    @Override
    public JoinDataSet join(DataSet right, JoinType type) {
        return new SqlJoinDataSet(this, (SqlDataSet) right, type);
    }

    @Override
    public RowMeta getRowMeta() {
        List<ColumnType> columnTypes = types();
        Field[] fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            ColumnType type = columnTypes.get(i);
            // Only DECIMAL and NUMERIC columns get a specific type (BigDecimalType); every other
            // column gets the plain DataType, while the platform gives each column a type of its
            // own, such as text, integer or date.
            DataType dataType = type.isDecimal() ? new BigDecimalType() : new DataType();
            fields[i] = new Field(names.get(i), dataType);
        }
        return new RowMeta(fields);
    }

    @Override
    public DataSet addNullField(String name) {
        List<String> added = new ArrayList<>(names);
        added.add(name);
        return new SqlDataSet("SELECT " + allColumns("t") + ", NULL FROM " + from("t"), params, added);
    }

    @Override
    public DataSet addField(String expression, String alias) {
        List<Object> bound = new ArrayList<>();
        String value = SqlExpression.translate(SqlExpression.tokenize(expression), scope("t"), null, bound);
        List<String> added = new ArrayList<>(names);
        added.add(alias);
        return new SqlDataSet("SELECT " + allColumns("t") + ", " + value + " FROM " + from("t"),
                concat(params, bound), added);
    }

    @Override
    public Iterator<Row> iterator() {
        // Runs the query and reads every row into memory on each call, so the same set can be
        // iterated any number of times, unlike the platform's data set, which is consumed by one
        // iteration.
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement statement = StandInDatabase.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                String[] columnNames = names.toArray(new String[0]);
                while (resultSet.next()) {
                    Object[] values = new Object[columnNames.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = resultSet.getObject(i + 1);
                    }
                    rows.add(new SqlRow(columnNames, values));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + "\nSQL: " + sql + "\nparameters: " + params, e);
        }
        return rows.iterator();
    }

    static List<Object> concat(List<Object> first, List<Object> second) {
        List<Object> all = new ArrayList<>(first);
        all.addAll(second);
        return all;
    }

    /** The columns of a SELECT, read from its prepared statement. */
    private static List<ColumnType> describe(String sql) {
        Connection connection = StandInDatabase.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            ResultSetMetaData meta = statement.getMetaData();
            List<ColumnType> types = new ArrayList<>(meta.getColumnCount());
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                types.add(new ColumnType(meta.getColumnLabel(i), meta.getColumnType(i), meta.getColumnTypeName(i),
                        meta.getPrecision(i), meta.getScale(i)));
            }
            return types;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + "\nSQL: " + sql, e);
        }
    }

    /** A column's database type. */
    static final class ColumnType {
        static final int TEXT = 0;
        static final int NUMBER = 1;
        static final int DATE = 2;
        static final int BOOLEAN = 3;
        static final int OTHER = 4;

        final String label;
        final int sqlType;
        final String name;
        final int precision;
        final int scale;

        ColumnType(String label, int sqlType, String name, int precision, int scale) {
            this.label = label;
            this.sqlType = sqlType;
            this.name = name;
            this.precision = precision;
            this.scale = scale;
        }

        int family() {
            switch (sqlType) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.CLOB:
                    return TEXT;
                case Types.DECIMAL:
                case Types.NUMERIC:
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return NUMBER;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    return DATE;
                case Types.BOOLEAN:
                case Types.BIT:
                    return BOOLEAN;
                default:
                    return OTHER;
            }
        }

        boolean isNumeric() {
            return family() == NUMBER;
        }

        boolean isDecimal() {
            return sqlType == Types.DECIMAL || sqlType == Types.NUMERIC;
        }

        /** The type as written in a CAST. */
        String sql() {
            String upper = name.toUpperCase(Locale.ROOT);
            if (isDecimal()) {
                return "DECIMAL(" + precision + "," + scale + ")";
            }
            return upper;
        }
    }

    /** A row read from the database. */
    private static final class SqlRow implements Row {
        private final String[] names;
        private final Object[] values;

        SqlRow(String[] names, Object[] values) {
            this.names = names;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(field)) {
                    return values[i];
                }
            }
            throw new IllegalArgumentException("no field " + field + " in " + Arrays.toString(names));
        }
    }
}
