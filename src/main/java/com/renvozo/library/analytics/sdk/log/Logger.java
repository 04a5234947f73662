/*
 * Static logging front end that forwards each message to a chain of sinks: one prints to logcat
 * and one queues lines for a log file. configure sets each sink's own threshold and caches the
 * lowest of them in level, so a call below every threshold returns before any formatting or
 * dispatch. Each sink then filters again by its own threshold, so a message can reach one sink and
 * not the other.
 */
package com.renvozo.library.analytics.sdk.log;

import android.util.Log;

import com.renvozo.library.analytics.sdk.deviceinfo.ChainNode;

/**
 * Logging enhanced logger implementation.
 */
public final class Logger {

    /**
     * Logging level.
     */
    private static int level = Log.ERROR;

    /**
     * Values outside DEBUG..ASSERT become ASSERT. For example, configure(Log.DEBUG, 9) gives
     * logcat 3, queued 7 and level 3, so debug calls reach logcat only.
     */
    public static void configure(int logcatLevel, int queuedLevel) {
        LogcatLogger.minLevel = (logcatLevel > Log.ASSERT || logcatLevel < Log.DEBUG) ? Log.ASSERT : logcatLevel;
        QueuedLogger.minLevel = (queuedLevel > Log.ASSERT || queuedLevel < Log.DEBUG) ? Log.ASSERT : queuedLevel;
        Logger.level = ChainLogger.instance.getLevel();
    }

    public static void debug(String tag, String msg) {
        if (Log.DEBUG >= level) {
            ChainLogger.instance.log(Log.DEBUG, tag, msg);
        }
    }

    public static void debugFormat(String tag, String fmt, Object... args) {
        if (Log.DEBUG >= level) {
            ChainLogger.instance.log(Log.DEBUG, tag, String.format(fmt, args));
        }
    }

    public static void info(String tag, String msg) {
        if (Log.INFO >= level) {
            ChainLogger.instance.log(Log.INFO, tag, msg);
        }
    }

    public static void infoFormat(String tag, String fmt, Object... args) {
        if (Log.INFO >= level) {
            ChainLogger.instance.log(Log.INFO, tag, String.format(fmt, args));
        }
    }

    public static void warn(String tag, String msg) {
        if (Log.WARN >= level) {
            ChainLogger.instance.log(Log.WARN, tag, msg);
        }
    }

    public static void errorFormat(String tag, String fmt, Object... args) {
        if (Log.ERROR >= level) {
            ChainLogger.instance.log(Log.ERROR, tag, String.format(fmt, args));
        }
    }

    public static void error(String tag, String msg) {
        if (Log.ERROR >= level) {
            ChainLogger.instance.log(Log.ERROR, tag, msg);
        }
    }

    static class ChainLogger implements LogSink {
        /**
         * Built when the class is first used. Its constructor creates a QueuedLogger, which
         * registers its idle flusher with TaskManager.
         */
        static volatile ChainLogger instance = new ChainLogger();

        private ChainNode<LogSink> chain;

        private ChainLogger() {
            LogcatLogger logcat = new LogcatLogger();
            QueuedLogger queued = new QueuedLogger();
            this.chain = ChainNode.<LogSink>of(logcat).append(queued);
        }

        @Override
        public int getLevel() {
            // Starts from ASSERT and keeps the minimum over all sinks, so level matches the most
            // permissive sink.
            int v = Log.ASSERT;
            ChainNode<LogSink> node = this.chain;
            while (node != null) {
                v = Math.min(v, node.value.getLevel());
                node = node.next();
            }
            return v;
        }

        @Override
        public void log(int level, String tag, String msg) {
            ChainNode<LogSink> node = this.chain;
            while (node != null) {
                node.value.log(level, tag, msg);
                node = node.next();
            }
        }
    }
}
