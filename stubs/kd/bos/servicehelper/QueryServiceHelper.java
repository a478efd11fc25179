// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.EntitySql;
import kd.bos.orm.query.QFilter;

/**
 * Queries on entities, as plain rows: a column per select item, named by its alias or path text,
 * a reference selected without a sub-field giving the referenced id. See {@link EntitySql} for how
 * fields, filters and order-by resolve.
 */
public class QueryServiceHelper {

    /** The rows as a data set on the stand-in database; algoKey only names the query in the host. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        EntitySql query = EntitySql.select(entityName, selectFields, filters, orderBy);
        return DataSetFactory.fromSql(query.getSql(), query.getParams());
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return EntitySql.select(entityName, selectFields, filters, orderBy).rows();
    }

    /** The first row, or null when none matches. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
