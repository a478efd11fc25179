// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A user's permissions, read from the stand-in's tables of kd/bos/db/standin.sql: perm_userallorg (users
 * who may use every org), perm_userorg (userid, orgid) and perm_userpermitem (userid, permitemid).
 */
public class PermissionServiceHelper {

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        QFilter user = new QFilter("userid", "=", userId);
        boolean allOrgPerm = QueryServiceHelper.queryOne("perm_userallorg", "userid", user.toArray()) != null;
        List<Long> orgIds = new ArrayList<>();
        if (allOrgPerm) {
            for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", null, "id")) {
                orgIds.add(org.getLong("id"));
            }
        } else {
            for (DynamicObject row : QueryServiceHelper.query("perm_userorg", "orgid", user.toArray(), "orgid")) {
                orgIds.add(row.getLong("orgid"));
            }
        }
        return new HasPermOrgResult(allOrgPerm, orgIds);
    }

    /** Whether the user holds the permission item. */
    public static boolean hasPermItem(long userId, long permItemId) {
        QFilter filter = new QFilter("userid", "=", userId);
        filter.and("permitemid", "=", permItemId);
        return QueryServiceHelper.queryOne("perm_userpermitem", "permitemid", filter.toArray()) != null;
    }
}
