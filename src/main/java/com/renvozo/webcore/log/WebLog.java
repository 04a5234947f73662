/*
 * Static facade that forwards each call to the Logger captured once when the class loads. Each
 * method adds exactly one stack frame, which AndroidLogger's fixed frame index relies on to report
 * the code that called WebLog.
 */
package com.renvozo.webcore.log;

public class WebLog {

    private static final Logger logger = Logger.getInstance();

    public static void debug(String format, Object... args) {
        logger.logDebug(format, args);
    }

    public static void logThrowable(Throwable e) {
        logger.logThrowable(e);
    }

    public static void warnException(Throwable e, String format, Object... args) {
        logger.logWarnException(e, format, args);
    }

    public static void info(String format, Object... args) {
        logger.logInfo(format, args);
    }

    public static void warn(String format, Object... args) {
        logger.logWarn(format, args);
    }

    public static void error(String format, Object... args) {
        logger.logError(format, args);
    }
}
