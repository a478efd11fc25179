package kd.occ.ocbase.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Date arithmetic and formatting. "Current" means the server's today.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** The same time the given number of days earlier. */
    public static Date getBeforeDay(Date date, int days) {
        return dayAdd(date, -days);
    }

    /** The same time the given number of days later. */
    public static Date dayAdd(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** The first day of the current month, at 00:00:00. */
    public static Date getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeServiceHelper.today());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** The last day of the current month, at 23:59:59, so it bounds the month inclusively. */
    public static Date getLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeServiceHelper.today());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /** The date as yyyy-MM-dd. */
    public static String getDateFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Parses text with the given pattern. */
    public static Date formatDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date of pattern " + pattern + ": " + text, e);
        }
    }
}
