/*
 * Formats and parses yyyy-MM-dd dates in the default time zone and derives day and month starts
 * from them. A new SimpleDateFormat per call means no instance is shared between threads.
 */
package kd.imc.rim.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static String format(Date date) {
        return new SimpleDateFormat(YYYY_MM_DD).format(date);
    }

    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat(YYYY_MM_DD).parse(date);
        } catch (ParseException e) {
            // Unparseable text gives null rather than an exception.
            return null;
        }
    }

    public static Date getFirstDateOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDayStart(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getDayStart(Date date) {
        // The round trip through text drops the time: 15:30 on the 17th becomes 00:00 on the 17th,
        // and getFirstDateOfMonth then moves to the 1st.
        return stringToDate(format(date));
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over months and years, and a negative count goes back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
