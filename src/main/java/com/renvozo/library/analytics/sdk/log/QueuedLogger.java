/*
 * Log sink that buffers formatted lines in a shared in-memory list and later appends them to the
 * analytics log file. A batch is written when the list reaches 20 entries, through a TaskManager
 * task, or when the IdleFlusher registered with TaskManager drains whatever is pending. Draining
 * happens under the list's lock, while writing the file happens outside it.
 */
package com.renvozo.library.analytics.sdk.log;

import android.os.MessageQueue;
import android.text.format.DateFormat;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.task.TaskManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class QueuedLogger implements LogSink {

    /**
     * Defaults to Log.ERROR; Logger.configure overwrites it.
     */
    static int minLevel = 6;

    QueuedLogger() {
        TaskManager.addIdleHandler(new IdleFlusher());
    }

    private static final class MessageCache {
        /**
         * Shared by every instance and touched from the logging thread and the idle flusher while
         * holding its own lock.
         */
        static final List<String> pending = new ArrayList<>(20);

        private static Calendar calendar = Calendar.getInstance();

        /**
         * Reuses one Calendar for every call and formats it as a two-digit year, month and day,
         * followed by the time to the second.
         */
        static String timestamp() {
            calendar.setTimeInMillis(System.currentTimeMillis());
            return DateFormat.format("yyMMdd HH:mm:ss", calendar).toString();
        }
    }

    private class IdleFlusher implements MessageQueue.IdleHandler {
        @Override
        public boolean queueIdle() {
            List<String> cache = MessageCache.pending;
            String[] lines = null;
            synchronized (cache) {
                // Returning true keeps this handler registered, so it runs again on later idle
                // periods.
                if (cache.size() > 0) {
                    lines = drainToArray(cache);
                }
            }
            if (lines != null) {
                writeLines(lines);
            }
            return true;
        }
    }

    private class FlushTask implements Runnable {
        final String[] lines;

        FlushTask(String[] lines) {
            this.lines = lines;
        }

        @Override
        public void run() {
            writeLines(this.lines);
        }
    }

    /**
     * If there is no log file or no writer, the lines are dropped, because they were already
     * removed from the list.
     */
    private void writeLines(String[] lines) {
        AnalyticsContext context = AnalyticsContext.getInstance();
        ManagedFile logFile = context.getLogFile();

        if (logFile != null) {
            PrintWriter writer = logFile.openPrintWriter();
            if (writer != null) {
                try {
                    for (String line : lines) {
                        writer.print(line);
                        writer.println();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtil.close(writer);
                }
            }
        }
    }

    /**
     * The caller must hold the lock on source. Copying and then clearing empties the list in a
     * single step as seen by other threads.
     */
    private String[] drainToArray(List<String> source) {
        String[] lines = source.toArray(new String[source.size()]);
        source.clear();
        return lines;
    }

    @Override
    public int getLevel() {
        return minLevel;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level >= minLevel) {
            // The level is written as its number, so an ERROR line reads "<timestamp> [6][tag]
            // msg".
            String line = String.format("%s [%s][%s] %s",
                    MessageCache.timestamp(), level, tag, msg);

            List<String> cache = MessageCache.pending;
            String[] lines = null;
            synchronized (cache) {
                cache.add(line);
                // The 20th pending line triggers a flush of all 20. The task is submitted after
                // the lock is released, so the file write does not hold up other logging threads.
                if (cache.size() >= 20) {
                    lines = drainToArray(cache);
                }
            }
            if (lines != null) {
                TaskManager.getInstance().execute(new FlushTask(lines));
            }
        }
    }
}
