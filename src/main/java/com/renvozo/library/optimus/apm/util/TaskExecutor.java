/*
 * Runs every submitted task on one shared background thread, one at a time in submission order, so
 * a long task delays all later ones.
 */
package com.renvozo.library.optimus.apm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The uploads' default background thread.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(final Runnable task) {
        EXECUTOR.execute(task);
    }
}
