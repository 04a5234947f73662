/*
 * A background-priority HandlerThread that signals when its Looper exists. onLooperPrepared sets
 * ready under lock, wakes threads blocked in getLooper, and runs the callbacks queued by
 * runWhenReady. Callbacks registered afterwards run at once on the caller's thread.
 */
package com.renvozo.library.analytics.sdk.task;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

class CallbackHandlerThread extends HandlerThread {

    private boolean ready = false;
    private final Object lock = new Object();
    private List<Callback2> pendingCallbacks;

    CallbackHandlerThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    void runWhenReady(Callback2 callback) {
        synchronized (lock) {
            if (ready) {
                callback.onReady(this);
            } else {
                // The list is created lazily, and each distinct callback, judged by equals, is
                // queued once.
                List<Callback2> callbacks = pendingCallbacks != null ? pendingCallbacks : new ArrayList<Callback2>();
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                pendingCallbacks = callbacks;
            }
        }
    }

    @Override
    public Looper getLooper() {
        // Waits for onLooperPrepared to set ready; an interrupt is only printed, then
        // HandlerThread's own getLooper is used.
        if (!ready) {
            synchronized (lock) {
                if (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.getLooper();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (lock) {
            ready = true;
            lock.notifyAll();
            if (pendingCallbacks != null) {
                List<Callback2> callbacks = pendingCallbacks;
                pendingCallbacks = null;
                // Queued callbacks run on this new thread while lock is still held.
                for (Callback2 cb : callbacks) {
                    cb.onReady(this);
                }
            }
        }
    }

    public interface Callback2 {
        void onReady(HandlerThread thread);
    }
}
