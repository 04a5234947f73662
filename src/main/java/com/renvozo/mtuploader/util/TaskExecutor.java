/*
 * One shared, unbounded thread pool for the upload service's background work.
 */
package com.renvozo.mtuploader.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads of the upload service (token requests).
 */
public class TaskExecutor {

    /**
     * A cached pool makes new threads as needed and reuses idle ones; there is no limit on how
     * many run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
