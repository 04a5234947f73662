/*
 * Runs NamedTask work on one shared background thread. The holder class creates the single
 * instance on the first getInstance call, which starts a HandlerThread and binds a Handler to its
 * looper. Posted tasks run one at a time in queue order, and the thread is never quit.
 */
package com.renvozo.meipaimv.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.util.thread.NamedTask;

/**
 * 共用工作线程管理类
 */

public class WorkThreadManager {

    private final HandlerThread workThread;

    private final Handler handler;

    /**
     * The holder class is initialised lazily and thread-safely by the JVM on first access to
     * INSTANCE.
     */
    private static class InstanceHolder {
        private static final WorkThreadManager INSTANCE = new WorkThreadManager();
    }

    private WorkThreadManager() {
        this.workThread = new HandlerThread("MPWorkThread");
        this.workThread.start();
        // getLooper waits until the thread's looper exists, so the thread must be started first.
        this.handler = new Handler(workThread.getLooper());
    }

    public static WorkThreadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void post(@NonNull final NamedTask task) {
        this.handler.post(task);
    }

    public void postDelayed(@NonNull final NamedTask task, long delayMillis) {
        // delayMillis counts from now, and the task runs on the same thread as the other posted
        // tasks.
        this.handler.postDelayed(task, delayMillis);
    }
}
