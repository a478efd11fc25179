// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.SqlExpression;

/**
 * A GROUP BY over a data set: the key items (columns or aliased expressions) come first in the result, then the
 * aggregates in the order they were added. With no key the result is one total row.
 */
final class SqlGroupbyDataSet implements GroupbyDataSet {

    private final SqlDataSet source;
    private final String[] keys;
    /** Per aggregate: its SQL with %s for the field's column, and the field (or the alias of a count). */
    private final List<String> aggregates = new ArrayList<>();
    private final List<String> aggregateFields = new ArrayList<>();
    private final List<String> summed = new ArrayList<>();

    SqlGroupbyDataSet(SqlDataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    @Override
    public GroupbyDataSet sum(String field) {
        for (String done : summed) {
            if (done.equalsIgnoreCase(field.trim())) {
                return this;
            }
        }
        summed.add(field.trim());
        return aggregate("SUM(%s)", field);
    }

    @Override
    public GroupbyDataSet count() {
        return count("count");
    }

    @Override
    public GroupbyDataSet count(String alias) {
        aggregates.add("COUNT(*)");
        aggregateFields.add(alias);
        return this;
    }

    @Override
    public GroupbyDataSet min(String field) {
        return aggregate("MIN(%s)", field);
    }

    @Override
    public GroupbyDataSet max(String field) {
        return aggregate("MAX(%s)", field);
    }

    @Override
    public GroupbyDataSet groupConcat(String field) {
        return aggregate("GROUP_CONCAT(%s SEPARATOR ',')", field);
    }

    private GroupbyDataSet aggregate(String format, String field) {
        aggregates.add(format);
        aggregateFields.add(field.trim());
        return this;
    }

    @Override
    public DataSet finish() {
        SqlExpression.Scope scope = source.scope("t");
        List<String> names = new ArrayList<>();
        List<String> keySql = new ArrayList<>();
        for (SqlExpression.Item item : SqlExpression.items(keys)) {
            keySql.add(SqlExpression.translate(item.expression, scope, null, new ArrayList<>()));
            names.add(item.name(scope));
        }
        String order = keySql.isEmpty() ? "" : source.orderSql(source.order, keySql, names);
        List<String> columns = new ArrayList<>(keySql);
        for (int i = 0; i < aggregates.size(); i++) {
            String format = aggregates.get(i);
            String field = aggregateFields.get(i);
            if (format.contains("%s")) {
                String column = scope.ref(field);
                if (column == null) {
                    throw new IllegalArgumentException("no field " + field + " in " + source.names);
                }
                columns.add(String.format(format, column));
                names.add(scope.name(field));
            } else {
                columns.add(format);
                names.add(field);
            }
        }
        if (columns.isEmpty()) {
            throw new IllegalStateException("group by without keys or aggregates");
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns))
                .append(" FROM ").append(source.from("t"));
        if (!keySql.isEmpty()) {
            sql.append(" GROUP BY ").append(String.join(", ", keySql));
        }
        return new SqlDataSet(sql.append(order).toString(), source.params, names,
                order.isEmpty() ? Collections.emptyList() : source.order);
    }
}
