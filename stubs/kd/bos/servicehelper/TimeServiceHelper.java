// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.servicehelper;

import java.util.Calendar;
import java.util.Date;

/** The server's clock. */
public final class TimeServiceHelper {

    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }

    /** Today at midnight. */
    public static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
