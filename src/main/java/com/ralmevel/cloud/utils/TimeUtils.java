/*
 * Converts between day numbers, epoch seconds and formatted strings using the Calendar from
 * RalmevelApp, whose time zone and current year and month shape the results. The day-bound methods
 * and addDays change that Calendar's fields in place, and the formatters read whatever instant it
 * holds.
 */
package com.ralmevel.cloud.utils;

import com.ralmevel.cloud.RalmevelApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

    /**
     * Returns epoch seconds for the end of the given day in the Calendar's current month and year;
     * for example, day 5 gives 23:59:59 on the 5th.
     */
    public static long getTimeTo(int day) {
        Calendar calendar = RalmevelApp.getInstance().getCalendar();
        long result = 0;

        calendar.set(java.util.Calendar.MILLISECOND, 99);
        calendar.set(java.util.Calendar.SECOND, 59);
        calendar.set(java.util.Calendar.MINUTE, 59);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);

        result = calendar.getTimeInMillis();

        // Dividing by 1000 yields whole seconds and drops the millisecond field set above.
        return result/1000;
    }

    /**
     * Same steps as getTimeTo but for 00:00:00.000 of the given day, again returned in seconds.
     */
    public static long getTimeFrom(int day) {
        Calendar calendar = RalmevelApp.getInstance().getCalendar();
        long result = 0;

        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);        
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);

        result = calendar.getTimeInMillis();
        
        return result/1000;
    }

    /**
     * Unlike the day-bound methods, this takes and returns milliseconds; Calendar.add rolls into
     * the next month, so 30 January plus 3 days gives 2 February.
     */
    public static long addDays(long value, int day) {
        Calendar calendar = RalmevelApp.getInstance().getCalendar();
        long result = 0;
        
        /* value in milliseconds */
        calendar.setTimeInMillis(value);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, day);
        result = calendar.getTimeInMillis();
        return result;
    }

    public static String timeToString(long start, String format) {
        Calendar calendar = RalmevelApp.getInstance().getCalendar();
        // start is in seconds, as getTimeFrom and getTimeTo return, so it is scaled to
        // milliseconds.
        calendar.setTimeInMillis(1000 * start);
        SimpleDateFormat sdf = CreateSimpleDateFormat(format);
        return sdf.format(calendar.getTime());
    }    

    public static String currentTime(String format) {
        Calendar calendar = RalmevelApp.getInstance().getCalendar();
        SimpleDateFormat sdf = CreateSimpleDateFormat(format);        
        // Formats the instant held by that Calendar rather than reading the system clock.
        return sdf.format(calendar.getTime());
    }

    public static SimpleDateFormat CreateSimpleDateFormat(String format) {
        Calendar calendar = RalmevelApp.getInstance().getCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Attaching the Calendar makes the formatter use its time zone instead of the default one.
        sdf.setCalendar(calendar);        
        return sdf;
    }

    public static String getCommonTimeFormatHoursMinutes() {
        return "hh:mm a";
    }

    public static String getStatusBarTimeFormat() {
        return "hh:mm a";
    }

    public static String getEpgDateFormat() {
        return "MM/dd/yyyy";
    }

    public static String getCommonDateFormat() {
        return "MM/dd/yyyy";
    }
    
}
