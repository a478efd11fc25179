// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Org facts, read from the stand-in's table standin_orgfunc (orgid, orgfunc) of kd/bos/db/standin.sql. */
public class OrgUnitServiceHelper {

    /** A new filter on bos_org: the orgs that have the org function (e.g. "05" inventory). */
    public static QFilter getBizOrgFilter(String orgFunc) {
        List<Long> orgIds = new ArrayList<>();
        QFilter filter = new QFilter("orgfunc", "=", orgFunc);
        for (DynamicObject row : QueryServiceHelper.query("standin_orgfunc", "orgid", filter.toArray(), "orgid")) {
            orgIds.add(row.getLong("orgid"));
        }
        return new QFilter("id", "in", orgIds);
    }
}
