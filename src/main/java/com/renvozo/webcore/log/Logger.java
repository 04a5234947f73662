/*
 * Declares the logging operations and lazily creates a single AndroidLogger on the first
 * getInstance call; the static enabled flag, false by default, gates output in subclasses.
 */
package com.renvozo.webcore.log;

public abstract class Logger {

    private static Logger instance;
    /**
     * volatile so a change made on one thread is seen by loggers on other threads.
     */
    protected volatile static boolean enabled = false;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new AndroidLogger();
        }
        return instance;
    }

    public abstract void logDebug(String format, Object... args);

    public abstract void logThrowable(Throwable e);

    public abstract void logWarnException(Throwable e, String format, Object... args);

    public abstract void logInfo(String format, Object... args);

    public abstract void logWarn(String format, Object... args);

    public abstract void logError(String format, Object... args);
}
