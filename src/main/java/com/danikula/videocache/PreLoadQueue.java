/*
 * Runs preload tasks one at a time in FIFO order on a shared thread pool, from a bounded queue
 * that drops its oldest entry when full. addRequest fills in missing limits and enqueues, and
 * startNext starts the queue head only if canStart allows. When a task finishes, onRequestComplete
 * clears the running flag and tries the next one. releaseBytes changes a byte counter that must be
 * zero or less before priority-0 tasks may start. The queue, the running flag and the counter are
 * changed only under lock.
 */
package com.danikula.videocache;

import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.util.CachedThreadPool;
import com.renvozo.chaos.util.ChaosLog;

import java.util.LinkedList;

public class PreLoadQueue {
    private static PreLoadQueue instance = null;
    private boolean running = false;
    private int bytes = 0;

    private LinkedList<PreLoader.PreLoadTask> requestQueue = new LinkedList<>();

    private final Object lock = new Object();


    public static PreLoadQueue getInstance() {
        if (instance == null) {
            instance = new PreLoadQueue();
        }
        return instance;
    }

    // priority 0 also waits until no bytes are pending, priority 1 only waits for the running task
    private boolean canStart(PreLoadRequest request) {
        // Priorities other than 0 and 1 start even while another task is running.
        if (request.getPriority() == 0) {
            return !running && bytes <= 0;
        } else if (request.getPriority() == 1) {
            return !running;
        } else {
            return true;
        }
    }

    /**
     * Uses the configured queue limit, falling back to 5 when it is zero or negative.
     */
    private int getMaxQueueSize() {
        long size = FilterManager.getInstance().getMaxQueueSize();
        if (size <= 0) {
            size = 5;
        }
        return (int) size;
    }

    /**
     * Uses the configured request timeout, falling back to 1000 ms when it is zero or negative.
     */
    private int getRequestTimeout() {
        int timeout = (int) FilterManager.getInstance().getRequestTimeout();
        if (timeout <= 0) {
            timeout = 1000;
        }
        return timeout;
    }

    /**
     * Uses the configured preload size, falling back to 512 KiB when it is zero or negative.
     */
    private int getBufferSize() {
        int bufferSize = (int) FilterManager.getInstance().getPreloadBufferSize();
        if (bufferSize <= 0) {
            bufferSize = 512 * 1024;
        }
        return bufferSize;
    }

    /**
     * Only the head is checked, so a head that cannot start holds back every task behind it. It is
     * peeked and then polled under the same lock, so the task that gets started is the one that
     * was checked.
     */
    private void startNext() {
        synchronized (lock) {
            if (!requestQueue.isEmpty()) {
                PreLoader.PreLoadTask runnable = requestQueue.peek();
                if (canStart(runnable.getRequest())) {
                    runnable = requestQueue.poll(); // make sure to be the headNode;
                    running = true;
                    CachedThreadPool.execute(new PreLoadRunnable(runnable));
                }
            }
        }
    }

    private void onRequestComplete() {
        synchronized (lock) {
            running = false;
        }
        startNext();
    }

    /**
     * count is added as given, and priority-0 tasks wait until the total is zero or less.
     */
    public void releaseBytes(int count) {
        synchronized (lock) {
            bytes += count;
        }
        startNext();
    }

    private class PreLoadRunnable implements Runnable {
        private PreLoader.PreLoadTask request;

        public PreLoadRunnable(PreLoader.PreLoadTask request) {
            this.request = request;
        }

        @Override
        public void run() {
            ChaosLog.logDebug("PreLoadRunnable start " + request);
            request.run();
            ChaosLog.logDebug("PreLoadRunnable complete " + request);
            onRequestComplete();
        }
    }


    public void addRequest(PreLoader.PreLoadTask runnable) {

        int maxSize = getMaxQueueSize();
        int bufferSize = getBufferSize();
        int timeout = getRequestTimeout();
        PreLoadRequest request = runnable.getRequest();

        // Only 0 is replaced. PreLoadRequest's default timeout is -1, which is kept, so such a
        // request has no time limit in PreLoadSink.
        if (request.getMaxSize() == 0) {
            request.setMaxSize(bufferSize);
        }
        if (request.getTimeout() == 0) {
            request.setTimeout(timeout);
        }
        ChaosLog.logDebug("add new PreLoadRequest " + request.getUrl() + " " + runnable + " " + maxSize + " " + request.getMaxSize() + " " + request.getTimeout() +
                " " + request.getPriority());


        synchronized (lock) {
            // With the default limit of 5 and five tasks waiting, the oldest waiting task is
            // discarded to make room.
            if (requestQueue.size() >= maxSize) {
                ChaosLog.logDebug("larger than maxQueueSize, poll " + requestQueue.poll());

            }
            requestQueue.offer(runnable);
        }
        startNext();

    }

    /**
     * Removes only waiting tasks. A task that is already running continues and still triggers
     * startNext when it finishes.
     */
    public void clear() {
        synchronized (lock) {
            requestQueue.clear();
        }
    }

}
