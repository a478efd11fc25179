package kd.occ.ocbase.common.util.pos;

import java.util.Calendar;
import java.util.Date;

/**
 * Date steps used by the POS queries.
 */
public final class PosUnit {

    private PosUnit() {
    }

    /** The same time one day later. */
    public static Date getDayAfter(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }
}
