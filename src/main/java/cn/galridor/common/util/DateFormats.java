/*
 * Shared SimpleDateFormat patterns for dates and times, plus a helper that formats epoch
 * milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package cn.galridor.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormats {
    /**
     * SimpleDateFormat is not thread-safe. formatTime locks on this instance, and any other shared
     * use of these fields needs a lock too.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * This is a twelve-hour clock with no AM/PM marker, so 13:05 prints as 01:05.
     */
    public static final SimpleDateFormat hourMinuteAmPmFormat = new SimpleDateFormat("hh:mm");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

    public static String formatTime(long datetime) {
        Date date = new Date();
        date.setTime(datetime);
        synchronized (DateFormats.dateTimeFormat) {
            return DateFormats.dateTimeFormat.format(date);
        }
    }



}
