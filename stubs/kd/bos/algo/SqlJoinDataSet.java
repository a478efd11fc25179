// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.SqlExpression;

/**
 * A join of two data sets: "(left) l LEFT|FULL JOIN (right) r ON l.key1 = r.key1 AND ...". A name in a selected
 * item resolves on its own side first, then on the other. In a full join an on-key column reads the value of
 * whichever side has the row. With the null-as-zero hint, the right side's numeric columns read 0 where null.
 */
final class SqlJoinDataSet implements JoinDataSet {

    private final SqlDataSet left;
    private final SqlDataSet right;
    private final JoinType type;
    private final List<int[]> keys = new ArrayList<>();
    private final List<String[]> selected = new ArrayList<>();
    private final List<Boolean> selectedOnLeft = new ArrayList<>();
    private boolean nullAsZero;

    SqlJoinDataSet(SqlDataSet left, SqlDataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    @Override
    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new int[] {index(left, leftField, "left"), index(right, rightField, "right")});
        return this;
    }

    private static int index(SqlDataSet side, String field, String which) {
        int index = side.indexOf(field.trim());
        if (index < 0) {
            throw new IllegalArgumentException("no field " + field + " on the " + which + " side " + side.names);
        }
        return index;
    }

    @Override
    public JoinDataSet hint(JoinHint hint) {
        nullAsZero = hint != null && hint.isNullAsZero();
        return this;
    }

    @Override
    public JoinDataSet select(String[] fields) {
        selected.add(fields);
        selectedOnLeft.add(Boolean.TRUE);
        return this;
    }

    @Override
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        select(leftFields);
        selected.add(rightFields);
        selectedOnLeft.add(Boolean.FALSE);
        return this;
    }

    @Override
    public DataSet finish() {
        List<String> names = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (int s = 0; s < selected.size(); s++) {
            SqlExpression.Scope scope = scope(selectedOnLeft.get(s));
            for (SqlExpression.Item item : SqlExpression.items(selected.get(s))) {
                columns.add(SqlExpression.translate(item.expression, scope, null, new ArrayList<>()));
                names.add(item.name(scope));
            }
        }
        StringBuilder on = new StringBuilder();
        for (int[] key : keys) {
            on.append(on.length() == 0 ? "" : " AND ").append("l.").append(SqlDataSet.column(key[0]))
                    .append(" = r.").append(SqlDataSet.column(key[1]));
        }
        String sql = "SELECT " + String.join(", ", columns) + " FROM " + left.from("l")
                + (type == JoinType.FULL ? " FULL JOIN " : " LEFT JOIN ") + right.from("r")
                + " ON " + (on.length() == 0 ? "1 = 1" : on);
        return new SqlDataSet(sql, SqlDataSet.concat(left.params, right.params), names);
    }

    private SqlExpression.Scope scope(boolean leftFirst) {
        return new SqlExpression.Scope() {
            @Override
            public String ref(String name) {
                int[] found = find(name);
                return found == null ? null : column(found[0] == 0, found[1]);
            }

            @Override
            public String name(String name) {
                int[] found = find(name);
                return found == null ? null : (found[0] == 0 ? left : right).names.get(found[1]);
            }

            /** {0 for left or 1 for right, column index}, or null. */
            private int[] find(String name) {
                SqlDataSet first = leftFirst ? left : right;
                SqlDataSet second = leftFirst ? right : left;
                int index = first.indexOf(name);
                if (index >= 0) {
                    return new int[] {first == left ? 0 : 1, index};
                }
                index = second.indexOf(name);
                return index < 0 ? null : new int[] {second == left ? 0 : 1, index};
            }
        };
    }

    private String column(boolean onLeft, int index) {
        String column = (onLeft ? "l." : "r.") + SqlDataSet.column(index);
        if (type == JoinType.FULL) {
            for (int[] key : keys) {
                if (onLeft && key[0] == index) {
                    return "COALESCE(" + column + ", r." + SqlDataSet.column(key[1]) + ")";
                }
                if (!onLeft && key[1] == index) {
                    return "COALESCE(" + column + ", l." + SqlDataSet.column(key[0]) + ")";
                }
            }
        }
        if (nullAsZero && !onLeft && right.types().get(index).isNumeric()) {
            return "COALESCE(" + column + ", 0)";
        }
        return column;
    }
}
