package kd.occ.ocpos.business.commonhelper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Cashier rights of the current user.
 */
public final class CashierHelper {

    private CashierHelper() {
    }

    /** Whether the current user holds the permission item, read from the user permission items. */
    public static boolean checkCashierAuth(long permItemId) {
        QFilter filter = new QFilter("userid", "=", UserServiceHelper.getCurrentUserId());
        filter.and("permitemid", "=", permItemId);
        return QueryServiceHelper.queryOne("perm_userpermitem", "permitemid", filter.toArray()) != null;
    }
}
