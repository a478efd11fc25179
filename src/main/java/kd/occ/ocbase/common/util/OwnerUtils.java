package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;

/**
 * The current user's stores, read from the user's channel-user rows (ocdbd_channeluser).
 */
public final class OwnerUtils {

    private OwnerUtils() {
    }

    /**
     * The store (owner) of the current user's default channel-user row, 0 when there is none.
     * With enableOnly, disabled rows do not count.
     */
    public static long getDefaultOwnerId(boolean enableOnly) {
        QFilter filter = new QFilter("sysuser", "=", UserServiceHelper.getCurrentUserId());
        filter.and("isdefault", "=", Boolean.TRUE);
        if (enableOnly) {
            filter.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
        }
        DynamicObject row = QueryServiceHelper.queryOne("ocdbd_channeluser", "owner", filter.toArray());
        return DynamicObjectUtils.getLong(row, "owner");
    }
}
