/*
 * Supplies one lazily built, process-wide thread pool and a helper that hands tasks to it.
 * getExecutor creates a cached pool on its first call, with threads from NamedThreadFactory, and
 * returns that same instance on later calls. execute ignores null tasks, and it logs a rejected
 * task through ChaosLog instead of throwing.
 */
package com.renvozo.chaos.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CachedThreadPool {

    private static ThreadPoolExecutor sExecutor = null;

    public static ThreadPoolExecutor getExecutor() {
        if (sExecutor == null) {
            ThreadFactory factory = new NamedThreadFactory();
            sExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(factory);
            // A cached pool starts with no core threads and no upper bound on threads. Here the
            // core is raised to the processor count, and core threads are also allowed to time
            // out, so an idle pool still shrinks to zero threads ten seconds after its work ends.
            sExecutor.setCorePoolSize(Runtime.getRuntime().availableProcessors());
            sExecutor.setKeepAliveTime(10, TimeUnit.SECONDS);
            sExecutor.allowCoreThreadTimeOut(true);

        }
        return sExecutor;
    }

    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        ThreadPoolExecutor executor = getExecutor();
        if (executor != null) {
            try {
                executor.execute(runnable);
            } catch (Exception ex) {
                ChaosLog.logError(ex.getMessage());
            }
        }
    }

    static private class NamedThreadFactory implements ThreadFactory {
        private final static AtomicInteger sPoolId = new AtomicInteger(1);
        private final AtomicInteger mThreadId = new AtomicInteger(1);

        private final String mNamePrefix;


        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Each factory takes the next pool number, so a second factory names its threads
            // "...-2-thread-1", "...-2-thread-2" and so on.
            mNamePrefix = "VideoCache-" + sPoolId.getAndIncrement() + "-thread-";
        }

        /**
         * Creates a numbered, non-daemon thread with normal priority.
         *
         * @param r a runnable to be executed by new thread instance
         * @return constructed thread
         */
        @Override
        public Thread newThread(Runnable r) {
            String name = mNamePrefix + mThreadId.getAndIncrement();
            Thread thread = new Thread(r, name);
            // Threads come out non-daemon and at normal priority whatever the creating thread's
            // settings were.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }
    }
}
