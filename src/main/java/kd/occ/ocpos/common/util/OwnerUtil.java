package kd.occ.ocpos.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.OwnerUtils;

/**
 * The stores (ocdbd_channel) a user belongs to, read from the user's enabled channel-user rows
 * (ocdbd_channeluser: sysuser, owner, enable, isdefault), and facts of those stores.
 */
public final class OwnerUtil {

    private OwnerUtil() {
    }

    /** Ids of the current user's stores; the role flags are not read (no caller passes any). */
    public static List<Long> getOwnerIds(String... roleFlags) {
        return queryOwnerIds(UserServiceHelper.getCurrentUserId());
    }

    /** The current user's default store, 0 when there is none. */
    public static long getDefaultOwnerId() {
        return OwnerUtils.getDefaultOwnerId(true);
    }

    /** Ids of the stores of the given user. */
    public static List<Long> getBranchId(long userId) {
        return queryOwnerIds(userId);
    }

    /** Ids of the channel types (channeltype) of the given stores. */
    public static List<Long> getChannelType(List<?> branchIds) {
        return queryChannelRefIds(branchIds, "channeltype");
    }

    /** Ids of the channel grades (grade) of the given stores. */
    public static List<Long> getChannelGrade(List<?> branchIds) {
        return queryChannelRefIds(branchIds, "grade");
    }

    private static List<Long> queryOwnerIds(long userId) {
        QFilter filter = new QFilter("sysuser", "=", userId);
        filter.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
        return distinctIds(QueryServiceHelper.query("ocdbd_channeluser", "owner", filter.toArray()), "owner");
    }

    private static List<Long> queryChannelRefIds(List<?> branchIds, String field) {
        QFilter filter = new QFilter("id", "in", branchIds);
        return distinctIds(QueryServiceHelper.query("ocdbd_channel", field, filter.toArray()), field);
    }

    /** The distinct non-zero ids in the rows' field, in row order. */
    private static List<Long> distinctIds(List<DynamicObject> rows, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            long id = DynamicObjectUtils.getLong(row, field);
            if (id != 0L) {
                ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }
}
