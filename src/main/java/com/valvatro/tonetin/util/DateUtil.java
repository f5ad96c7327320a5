/*
 * Turns a past timestamp into a short relative label and falls back to a plain date once it is a
 * week old.
 */
package com.valvatro.tonetin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Both times in milliseconds. Under a minute (or in the future) "刚刚", then "N分钟前",
     * "N小时前", "昨天" (24 to 48 hours), "N天前" up to a week, and "yyyy-MM-dd" after that.
     */
    public static String translateDate(long time, long now) {
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division rounds down, so 119 seconds gives "1分钟前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 2 * DAY) {
            return "昨天";
        } else if (diff < 7 * DAY) {
            // diff here is 2 to 6 days; 50 hours gives 50/24 = 2, so "2天前".
            return diff / DAY + "天前";
        }
        // A new formatter on each call avoids sharing SimpleDateFormat, which isn't thread-safe;
        // the date is in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
