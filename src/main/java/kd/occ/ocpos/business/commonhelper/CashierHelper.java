package kd.occ.ocpos.business.commonhelper;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Cashier rights of the current user.
 */
public final class CashierHelper {

    private CashierHelper() {
    }

    /** Whether the current user holds the permission item. */
    public static boolean checkCashierAuth(long permItemId) {
        return PermissionServiceHelper.hasPermItem(UserServiceHelper.getCurrentUserId(), permItemId);
    }
}
