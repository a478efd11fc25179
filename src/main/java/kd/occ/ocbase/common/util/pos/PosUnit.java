package kd.occ.ocbase.common.util.pos;

import java.util.Date;

import kd.occ.ocbase.common.util.DateUtil;

/**
 * Date steps used by the POS queries.
 */
public final class PosUnit {

    private PosUnit() {
    }

    /** The same time one day later. */
    public static Date getDayAfter(Date date) {
        return DateUtil.dayAdd(date, 1);
    }
}
