/*
 * Formats a timestamp given in seconds with a SimpleDateFormat pattern; the String overload parses
 * the text and delegates to the long one.
 */
package com.renvozo.meipaimv.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具类
 */
public class DateFormatUtils {

    private static SimpleDateFormat dateFormat = null;

    public static String formatTimestamp(long timestamp, String filterString) {
        // The input is in seconds and is scaled to milliseconds, so 60 becomes 60000.
        Date dateFormat_before = new Date(timestamp * 1000L);
        // A new formatter is built on each call, using the default locale and time zone.
        return new SimpleDateFormat(filterString).format(dateFormat_before);
    }

    public static String formatTimestamp(String timestamp, String filterString) {
        // Non-numeric text makes Long.valueOf throw NumberFormatException.
        return formatTimestamp(Long.valueOf(timestamp), filterString);
    }
}
