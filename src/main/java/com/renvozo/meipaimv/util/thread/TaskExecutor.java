/*
 * Runs NamedTasks on a shared pool of four threads fed by an unbounded queue, and builds other
 * pools the same way.
 */
package com.renvozo.meipaimv.util.thread;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's background executor for {@link NamedTask}s, and the factory of its other pools.
 */
public final class TaskExecutor {

    private static final ThreadPoolExecutor EXECUTOR = createExecutor(4);

    private TaskExecutor() {
    }

    /** A pool of up to {@code maxThreads} threads, whose idle threads end after 30 s. */
    public static ThreadPoolExecutor createExecutor(int maxThreads) {
        // Core and maximum sizes are equal because, with an unbounded LinkedBlockingQueue, the
        // pool never grows past its core size. Extra tasks wait in the queue instead.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 30 s idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void execute(NamedTask task) {
        EXECUTOR.execute(task);
    }

    public static Future<?> submit(NamedTask task) {
        // Unlike execute, an exception from the task is captured in the Future and surfaces only
        // through Future.get.
        return EXECUTOR.submit(task);
    }
}
