/*
 * Collects MessageQueue idle handlers in a static ChainNode list and adds them to the queue of the
 * thread that runs this dispatcher from TaskManager. The first post into an empty list also posts
 * one dispatcher at the front of TaskManager. Later posts just append until it runs, and it then
 * adds all of them with addIdleHandler and clears the list.
 */
package com.renvozo.library.analytics.sdk.task;

import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.GuardedBy;

import com.renvozo.library.analytics.sdk.deviceinfo.ChainNode;

public class IdleHandlerDispatcher implements Runnable {
    private static final Object LOCK = new Object();
    @GuardedBy("LOCK")
    private static ChainNode<MessageQueue.IdleHandler> pendingHandlers;

    private IdleHandlerDispatcher() {
    }

    public static void post(MessageQueue.IdleHandler handler) {
        synchronized (LOCK) {
            if (pendingHandlers == null) {
                pendingHandlers = ChainNode.of(handler);
                TaskManager.getInstance().postAtFront(new IdleHandlerDispatcher());
            } else {
                pendingHandlers.append(handler);
            }
        }
    }

    @Override
    public void run() {
        synchronized (LOCK) {
            if (pendingHandlers != null) {
                for (ChainNode<MessageQueue.IdleHandler> node = pendingHandlers; node != null; node = node.next()) {
                    Looper.myQueue().addIdleHandler(node.value);
                }
                pendingHandlers = null;
            }
        }
    }
}
