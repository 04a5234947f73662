/*
 * Runs tasks on one background HandlerThread that is started when the class is first loaded. Until
 * that thread reports ready, posts go to a DelayedTaskQueue. onReady flushes them into a
 * Handler-backed queue and switches to that queue under the same lock, so tasks keep their order
 * across the switch. The static helpers add idle handlers to the worker thread's queue or the main
 * thread's queue.
 */
package com.renvozo.library.analytics.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

/**
 * The analytics worker thread. Tasks posted before its looper is ready wait in a
 * {@link DelayedTaskQueue} and are flushed to it in order once the thread runs.
 */
public final class TaskManager implements TaskQueue, CallbackHandlerThread.Callback2 {

    /**
     * Eager singleton: loading the class starts the worker thread.
     */
    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * Guards both pending and queue. Every post, remove and the switch in onReady hold it.
     */
    private final Object lock = new Object();
    private final DelayedTaskQueue pending = new DelayedTaskQueue();
    /**
     * Null until onReady runs, and it is never cleared after that.
     */
    private TaskQueue queue;

    private TaskManager() {
        CallbackHandlerThread thread = new CallbackHandlerThread("Teemo-TaskManager");
        thread.start();
        // Asks the thread to call onReady once its looper exists; posts made before then wait in
        // pending.
        thread.runWhenReady(this);
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds an idle handler to the worker thread's queue.
     */
    public static void addIdleHandler(MessageQueue.IdleHandler handler) {
        IdleHandlerDispatcher.post(handler);
    }

    /**
     * Adds an idle handler to the main thread's queue.
     */
    public static void register(final MessageQueue.IdleHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // run executes on the main thread, so Looper.myQueue is the main queue, and the
                // handler is added only after messages posted ahead of it have run.
                Looper.myQueue().addIdleHandler(handler);
            }
        });
    }

    @Override
    public void onReady(HandlerThread thread) {
        HandlerQueue handlerQueue = new HandlerQueue(new Handler(thread.getLooper()));
        synchronized (lock) {
            // The flush happens before queue is assigned, and both happen under the lock. Any post
            // blocked on the lock therefore lands after the flushed tasks.
            pending.flushTo(handlerQueue);
            queue = handlerQueue;
        }
    }

    private TaskQueue current() {
        // Called only with the lock held, so it sees a stable choice between the two queues.
        return queue != null ? queue : pending;
    }

    public void execute(@NonNull Runnable runnable) {
        post(runnable);
    }

    @Override
    public void post(@NonNull Runnable runnable) {
        synchronized (lock) {
            current().post(runnable);
        }
    }

    @Override
    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        synchronized (lock) {
            current().postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Same as postDelayed; delayMillis counts from the moment of the call once the handler queue
     * is live.
     */
    public void schedule(@NonNull Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    @Override
    public void postAtFront(@NonNull Runnable runnable) {
        synchronized (lock) {
            current().postAtFront(runnable);
        }
    }

    @Override
    public void remove(@NonNull Runnable runnable) {
        synchronized (lock) {
            // Before ready this removes the task from pending; afterwards only posts of this same
            // Runnable instance that have not run yet are removed.
            current().remove(runnable);
        }
    }

    public void cancel(@NonNull Runnable runnable) {
        remove(runnable);
    }

    private static final class HandlerQueue implements TaskQueue {
        private final Handler handler;

        HandlerQueue(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void post(@NonNull Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }

        @Override
        public void postAtFront(@NonNull Runnable runnable) {
            // The task runs before any messages already waiting in the worker's queue.
            handler.postAtFrontOfQueue(runnable);
        }

        @Override
        public void remove(@NonNull Runnable runnable) {
            // Removes every pending post of this Runnable, delayed ones included.
            handler.removeCallbacks(runnable);
        }
    }
}
