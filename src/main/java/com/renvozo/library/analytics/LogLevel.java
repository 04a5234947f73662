/*
 * Fixed set of log levels that wrap android.util.Log priorities. The private constructor allows
 * only these five instances, and the package-private level value is what the client passes to the
 * Logger for console and file output.
 */
package com.renvozo.library.analytics;

/**
 * 日志打印级别
 */
public final class LogLevel {
    /**
     * 断言
     */
    public static final LogLevel ASSERT = new LogLevel(android.util.Log.ASSERT);
    /**
     * 错误
     */
    public static final LogLevel ERROR = new LogLevel(android.util.Log.ERROR);
    /**
     * 警告
     */
    public static final LogLevel WARN = new LogLevel(android.util.Log.WARN);
    /**
     * 信息
     */
    public static final LogLevel INFO = new LogLevel(android.util.Log.INFO);
    /**
     * 调试
     */
    public static final LogLevel DEBUG = new LogLevel(android.util.Log.DEBUG);

    final int level;

    private LogLevel(int level) {
        this.level = level;
    }
}
