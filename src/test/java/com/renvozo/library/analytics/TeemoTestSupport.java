/*
 * Test helpers for the analytics client, which keeps a single process-wide instance. start writes
 * the config file under a new root and points the client's storage there. launch builds the client
 * from that file and waits for its start tasks, and reset clears the static instance so the next
 * launch makes a new one. drain and awaitSaved sync the test thread with the client's task thread,
 * and rows reads the event store as plain strings. Tests call start, then launch, then do their
 * work, then reset.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.os.MessageQueue;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.ContentConfig;
import com.renvozo.library.analytics.sdk.db.EventDbHelper;
import com.renvozo.library.analytics.sdk.task.TaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts Teemo the way the app does, with its settings in AnalyticsConfig.xml under a fresh
 * external root, and undoes the process-wide client afterwards.
 */
public final class TeemoTestSupport {

    private TeemoTestSupport() {
    }

    public static File start(Application app, Map<String, String> settings) throws Exception {
        // nanoTime gives each call its own directory. mkdirs failing means the directory already
        // exists or cannot be made, and both are errors because the root must be new.
        File root = new File(app.getCacheDir(), "external-" + System.nanoTime());
        File analytics = new File(root, ".analytics");
        if (!analytics.mkdirs()) {
            throw new IOException("mkdirs " + analytics);
        }
        // This is static, so every client created afterwards uses this root until the next start.
        ContentConfig.StoragePaths.externalRootPath = root.getAbsolutePath();
        StringBuilder xml = new StringBuilder("<config>");
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            // Values are written unescaped, so they must not contain XML markup characters. The
            // keys, URLs and Base64 strings the tests pass contain none.
            xml.append("<item key=\"").append(entry.getKey()).append("\">").append(entry.getValue()).append("</item>");
        }
        xml.append("</config>");
        write(new File(root, "AnalyticsConfig.xml"), xml.toString().getBytes("UTF-8"));
        return root;
    }

    public static void launch(Application app) throws Exception {
        // setUseConfigFile(true) makes the builder take its settings from the file written by
        // start. drain then waits for the start tasks posted to the task thread.
        Teemo.builder(app).setUseConfigFile(true).start();
        drain();
    }

    public static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Waits until the analytics task thread has run what was posted to it before.
     */
    public static void drain() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // The latch can only count down once the task thread reaches this post, behind everything
        // posted before it.
        TaskManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // The ten-second bound makes a stuck thread fail the test instead of hanging it.
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("task thread stuck");
        }
    }

    /**
     * Waits until the analytics task thread has run what was posted to it before and then gone
     * idle: its storage saves what was put when the thread's queue goes idle.
     */
    public static void awaitSaved() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        TaskManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Added after the storage's own idle handler, so it runs after the save.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        latch.countDown();
                        // Returning false removes the handler after a single call.
                        return false;
                    }
                });
            }
        });
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("task thread stuck");
        }
    }

    public static void reset() throws Exception {
        // Reaches the static field by reflection and nulls it, so Teemo holds no client and the
        // next start builds a fresh one.
        Field client = Teemo.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // Also clears the default uncaught exception handler, so one set during a test doesn't
        // carry over to the next.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Rows of the event store as "event_id|event_type|params|duration", in id order.
     */
    public static List<String> rows() {
        Cursor cursor = EventDbHelper.queryEvents(AnalyticsContext.getInstance().getAppContext(),
                new String[]{"event_id", "event_type", "params", "duration"}, null, null, "_id ASC");
        List<String> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // A null params value shows up as "null" in the joined string.
                rows.add(cursor.getString(0) + "|" + cursor.getInt(1) + "|" + cursor.getString(2) + "|"
                        + cursor.getLong(3));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
