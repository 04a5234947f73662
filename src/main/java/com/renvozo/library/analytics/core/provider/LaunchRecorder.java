package com.renvozo.library.analytics.core.provider;

/**
 * 用于记录应用进入前台/退到后台的事件
 */
interface LaunchRecorder {

    /**
     * 记录应用退到后台
     *
     * @param isLaunch 是否为进程启动后的第一次记录
     * @param time     停止时间
     * @param info     页面信息
     * @return 返回数据库插入记录
     */
    long recordAppEnd(boolean isLaunch, long time, String info);

    /**
     * 记录应用进入前台
     *
     * @param isLaunch        是否为进程启动后的第一次记录
     * @param isFirstResumed  是否刚开启了新的session
     * @param time            时间
     * @param pageStartedInfo 当前页面信息
     * @return 返回数据库插入记录
     */
    long recordAppStart(boolean isLaunch, boolean isFirstResumed, long time, String pageStartedInfo, String launchSource);
}
