package kd.occ.ocpos.business.commonhelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * The organisations the current user may use.
 */
public final class OrgHelper {

    private OrgHelper() {
    }

    /**
     * The orgs (bos_org) of the org function viewNo (e.g. "05" inventory, "01" administration)
     * that the current user is permitted, in id order, each as a map with its "id" as text.
     * The permission service answers per user, so formId does not narrow them further.
     */
    public static List<Map<String, String>> getPermissionOrgs(String formId, String viewNo) {
        QFilter filter = OrgUnitServiceHelper.getBizOrgFilter(viewNo);
        HasPermOrgResult permOrgs = PermissionServiceHelper.getUserHasPermOrgs(UserServiceHelper.getCurrentUserId());
        // A user with all orgs keeps every org of the function.
        if (!permOrgs.hasAllOrgPerm()) {
            filter.and("id", "in", permOrgs.getHasPermOrgs());
        }
        List<Map<String, String>> orgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org", "id", filter.toArray(), "id")) {
            Map<String, String> org = new HashMap<>();
            org.put("id", String.valueOf(DynamicObjectUtils.getLong(row, "id")));
            orgs.add(org);
        }
        return orgs;
    }

    /**
     * Ids (Long) of the permitted orgs of getPermissionOrgs whose inventory is started: the org has
     * a warehouse set up with start status "B" (im_warehousesetup).
     */
    public static Object[] getHasPermissionAndStartedInvOrgIds(String formId, String viewNo) {
        List<Long> orgIds = new ArrayList<>();
        for (Map<String, String> org : getPermissionOrgs(formId, viewNo)) {
            orgIds.add(Long.valueOf(org.get("id")));
        }
        QFilter filter = new QFilter("org", "in", orgIds);
        filter.and("startstatus", "=", "B");
        Set<Long> startedOrgIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("im_warehousesetup", "org", filter.toArray())) {
            startedOrgIds.add(DynamicObjectUtils.getLong(row, "org"));
        }
        return orgIds.stream().filter(startedOrgIds::contains).toArray();
    }
}
