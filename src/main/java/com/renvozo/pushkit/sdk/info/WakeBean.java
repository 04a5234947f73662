/*
 * Describes one wake entry from the strategy's wake list, whose method is SERVICE or ACTIVITY,
 * plus a filter that drops entries by method.
 */
package com.renvozo.pushkit.sdk.info;

import java.util.LinkedList;
import java.util.List;

/**
 * 点亮信息.
 */
public class WakeBean {
    public static final int SERVICE = 1;
    public static final int ACTIVITY = 2;

    public int method;
    public String pkg;
    public String clazz;
    public String action;
    public long interval;
    public int min_version;

    /**
     * Filters by method: entries whose method equals want are dropped and all others kept, so want
     * = SERVICE leaves the ACTIVITY entries. A null or empty input gives a new empty list, never
     * null.
     */
    public static List<WakeBean> clearExceptionTask(List<WakeBean> mWakeBeans, int want) {
        List<WakeBean> result = new LinkedList<>();
        if (mWakeBeans == null || mWakeBeans.size() == 0) {
            return result;
        }

        for (WakeBean w : mWakeBeans) {
            if (w.method != want) {
                result.add(w);
            }
        }

        return result;
    }

}
