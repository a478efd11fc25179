package kd.occ.ocpos.common.consts;

/**
 * Names around the real-time inventory balance.
 */
public final class StoreRealInvAccConst {

    private StoreRealInvAccConst() {
    }

    /** The entity of the real-time inventory balance. */
    public static String getBalTb() {
        return "im_inv_realbalance";
    }
}
