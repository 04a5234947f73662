/*
 * Runs background work on one shared thread pool. ExecutorHolder is a nested holder class, so the
 * pool is built on the first getExecutor or execute call. That class initialisation is thread-safe
 * under JVM rules.
 */
package com.renvozo.library.account.util;

import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步操作辅助类
 */
public class AsyncRunner {

    public static Executor getExecutor() {
        return ExecutorHolder.executor;
    }

    public static void execute(Runnable command) {
        getExecutor().execute(command);
    }

    private static final class ExecutorHolder {

        private static final int cpuCount = Runtime.getRuntime().availableProcessors();

        /**
         * Kept between 2 and 4: one CPU gives max(2, min(4, 0)) = 2, and eight CPUs give min(4, 7)
         * = 4.
         */
        private static final int corePoolSize = Math.max(2, Math.min(4, cpuCount - 1));

        private static final int maxPoolSize = cpuCount * 2 + 1;

        /**
         * Unbounded queue: ThreadPoolExecutor adds threads beyond the core size only when the
         * queue refuses a task. Once the core threads are busy, new tasks wait here.
         */
        private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

        private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                // Threads are numbered from 1 in creation order. The priority is set inside run
                // because setThreadPriority applies to the calling thread.
                return new Thread(runnable, "MTAccount" + "-ExecutorUtil" + " #" + threadCounter.getAndIncrement()) {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        super.run();
                    }
                };
            }
        };

        private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS,
                workQueue, threadFactory);

        static {
            // Core threads also exit after 30 seconds idle, so an idle pool can shrink to no
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }
    }
}
