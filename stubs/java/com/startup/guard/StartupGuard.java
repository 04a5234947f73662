package com.startup.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Stand-in for the maker's start-up guard ({@code com.startup.guard}, served by no registry),
 * written from the app's two calls: a crash-loop guard. {@link #init} counts the crashes that
 * happen within the first {@link #WINDOW_MS} ms after a start; once {@link #MAX_CRASHES} such starts
 * crashed in a row, {@link #shouldSkip} tells the next start to skip its set-up once and clears the
 * count. A crash later than the window clears it.
 */
public final class StartupGuard {

    private static final String PREFS = "startup_guard";
    private static final String KEY_CRASHES = "early_crashes";
    private static final long WINDOW_MS = 10000L;
    private static final int MAX_CRASHES = 3;

    private static long initTime;
    private static boolean handlerInstalled;

    private StartupGuard() {
    }

    public static boolean shouldSkip(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getInt(KEY_CRASHES, 0) >= MAX_CRASHES) {
            prefs.edit().putInt(KEY_CRASHES, 0).commit();
            return true;
        }
        return false;
    }

    public static synchronized void init(Context context) {
        final SharedPreferences prefs = prefs(context);
        initTime = SystemClock.elapsedRealtime();
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (SystemClock.elapsedRealtime() - initTime < WINDOW_MS) {
                    prefs.edit().putInt(KEY_CRASHES, prefs.getInt(KEY_CRASHES, 0) + 1).commit();
                } else {
                    prefs.edit().putInt(KEY_CRASHES, 0).commit();
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
