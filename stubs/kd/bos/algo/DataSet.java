// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

import java.util.Map;

/**
 * A set of rows with named columns. Every operation gives a new data set and leaves this one as it is.
 * Column names match case-insensitively; expressions are SQL-like text over the column names.
 */
public interface DataSet extends Iterable<Row> {

    /** Comma separated select items: a column, or an expression, each optionally with an alias ("x as y" or "x y"). */
    DataSet select(String fields);

    DataSet select(String[] fields);

    DataSet select(boolean distinct, String[] fields);

    /** An empty key gives one total row. */
    GroupbyDataSet groupBy(String[] fields);

    /** Rows of this set followed by the rows of the others, matched by position; names come from this set. */
    DataSet union(DataSet... others);

    DataSet filter(String expression);

    /** A parameter name in the expression stands for the list of the elements of its value, a collection. */
    DataSet filter(String expression, Map<String, Object> params);

    DataSet where(String expression);

    /** Items such as "x", "x asc" or "x desc". */
    DataSet orderBy(String[] fields);

    DataSet copy();

    DataSet distinct();

    JoinDataSet leftJoin(DataSet right);

    JoinDataSet fullJoin(DataSet right);

    JoinDataSet join(DataSet right, JoinType type);

    RowMeta getRowMeta();

    DataSet addNullField(String name);

    DataSet addField(String expression, String alias);
}
