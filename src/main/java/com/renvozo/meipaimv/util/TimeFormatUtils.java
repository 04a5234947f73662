/*
 * Turns a timestamp in seconds into relative text: within a minute, a number of minutes ago, today
 * with a time, month and day with a time, or year, month and day with a time. The three phrase
 * templates come from resources on first use and are cached in static fields. refreshLocaleStrings
 * clears that cache when the default locale changes, so it has to run after a locale switch for
 * the phrases to follow it.
 */
package com.renvozo.meipaimv.util;

import android.os.Build;
import android.os.LocaleList;

import com.renvozo.library.application.BaseApplication;

import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class TimeFormatUtils {

    private static String oneMinuteAgo;
    private static String someMinutesAgo;
    private static String today;
    private static String localeKey;


    /**
     * 获取时间（相对时间）
     *
     * @param timestamp 秒
     * @return 相对时间，1分钟前、x分钟前、今天 hh:mm、MM-dd hh:mm、yy-MM-dd hh:mm
     */
    public static String formatRelativeTime(Long timestamp) {
        // A null timestamp is treated as 0, the epoch, which falls into the branch that shows the
        // year.
        if (timestamp == null) {
            timestamp = 0L;
        }
        long now = System.currentTimeMillis() / 1000L;
        long difference = now - timestamp;

        // A timestamp in the future gives a negative difference and also lands here.
        if (difference < 60) {
            loadOneMinuteAgo();
            return oneMinuteAgo;
        } else if (difference >= 60 && difference < 3600) {
            loadSomeMinutesAgo();
            // Minutes are rounded down, so a difference of 150 seconds gives 2, which is filled
            // into the template.
            return String.format(someMinutesAgo, difference / 60);
        } else {
            // Both dates are formatted in the default time zone, and their year, month and day
            // parts are compared one by one.
            String strDateNow = DateFormatUtils.formatTimestamp(String.valueOf(now), "yy:MM:dd");
            String strDateRecord = DateFormatUtils.formatTimestamp(timestamp, "yy:MM:dd");
            String splitDateStrNow[] = strDateNow.split(":");
            String splitDateStrRecord[] = strDateRecord.split(":");
            if (splitDateStrNow[0].equals(splitDateStrRecord[0])) {
                // Only the same calendar day gets the today text; another day in the same year
                // shows MM-dd HH:mm.
                if (splitDateStrNow[1].equals(splitDateStrRecord[1]) && splitDateStrNow[2].equals(splitDateStrRecord[2])) {
                    loadToday();
                    return String.format(today, DateFormatUtils.formatTimestamp(timestamp, "HH:mm"));
                } else {
                    return DateFormatUtils.formatTimestamp(timestamp, "MM-dd HH:mm");
                }
            } else {
                return DateFormatUtils.formatTimestamp(timestamp, "yy-MM-dd HH:mm");
            }
        }
    }

    /**
     * 刷新国际化语言下对应的字符串
     */
    public static void refreshLocaleStrings() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // The key joins language and country, for example "en-US".
        String key = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        // On the first call only the key is recorded; the cache is cleared only when a later key
        // differs.
        if (localeKey != null && !localeKey.equals(key)) {
            oneMinuteAgo = null;
            someMinutesAgo = null;
            today = null;
        }
        localeKey = key;
    }

    /**
     * The template is loaded once from the application context and then reused until
     * refreshLocaleStrings clears it.
     */
    private static void loadOneMinuteAgo() {
        if (oneMinuteAgo == null) {
            oneMinuteAgo = BaseApplication.getApplication().getApplicationContext().getString(com.renvozo.meipaimv.res.AppResources.StringResIds.common_rule_time_one_minute_ago);
        }
    }


    private static void loadSomeMinutesAgo() {
        if (someMinutesAgo == null) {
            someMinutesAgo = BaseApplication.getApplication().getApplicationContext().getString(com.renvozo.meipaimv.res.AppResources.StringResIds.common_rule_time_some_minute_ago);
        }
    }

    private static void loadToday() {
        if (today == null) {
            today = BaseApplication.getApplication().getApplicationContext().getString(com.renvozo.meipaimv.res.AppResources.StringResIds.common_rule_time_today);
        }
    }

}
