// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

import java.util.List;

/** Makes data sets from SQL on the stand-in's database; used by its data layer. */
public final class DataSetFactory {

    private DataSetFactory() {
    }

    /**
     * A data set whose rows are this SELECT's rows on StandInDatabase.getConnection(), its "?" bound to params in
     * order. The column names are the SELECT's column labels (quoted aliases keep their case, dots and all).
     */
    public static DataSet fromSql(String sql, List<Object> params) {
        return SqlDataSet.fromSql(sql, params);
    }

    /** The same with the column names known to the caller, so that the SELECT is not prepared to read them. */
    public static DataSet fromSql(String sql, List<Object> params, List<String> names) {
        return new SqlDataSet(sql, params, names);
    }
}
