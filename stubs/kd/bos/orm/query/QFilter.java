// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A filter condition "property cp value" with further filters joined to it by AND or OR.
 * and/or add to this filter and return it; the joined filters are read left to right, so
 * a.and(b).or(c) means (a AND b) OR c. The data layer (kd.bos.db.EntitySql) turns a filter into SQL
 * with bound values; toString writes a chain of AND-joined conditions on numbers and strings in the data
 * set expression language (it sets no parentheses; an empty in list is 1 = 0, as in SQL).
 */
public class QFilter {

    private String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    /** The filters joined to this one; with all, also those joined to them, at any depth. */
    public List<QFilterNest> getNests(boolean all) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (all) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The condition in the data set expression language, e.g. {@code status = 'C' AND id IN (1,2)}. */
    @Override
    public String toString() {
        String text = conditionText();
        for (QFilterNest nest : nests) {
            text = text + " " + nest.getOp() + " " + nest.getFilter();
        }
        return text;
    }

    private String conditionText() {
        String op = normalizedCp(cp);
        switch (op) {
            case "in":
            case "not in": {
                List<Object> values = values(value);
                if (values.isEmpty()) {
                    return "in".equals(op) ? "1 = 0" : "1 = 1";
                }
                StringBuilder list = new StringBuilder();
                for (Object item : values) {
                    list.append(list.length() == 0 ? "" : ",").append(literal(item));
                }
                return property + " " + op.toUpperCase(Locale.ROOT) + " (" + list + ")";
            }
            default:
                return property + " " + op.toUpperCase(Locale.ROOT) + " " + literal(value);
        }
    }

    /** The comparison in lower case with single spaces, e.g. "not in". */
    public static String normalizedCp(String cp) {
        return cp.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /** The items of a collection or array value; any other value as a one-item list. */
    public static List<Object> values(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        return values;
    }

    private static String literal(Object value) {
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        return value.toString();
    }

    /** A filter joined to another by AND or OR. */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
