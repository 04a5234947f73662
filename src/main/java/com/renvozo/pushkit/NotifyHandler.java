/*
 * Bridges outside events into push work. Alias bind and unbind go straight to PushApi, and a
 * light-push result is only logged. Wake sources are posted as a message to the given handler's
 * thread.
 */
package com.renvozo.pushkit;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Hands the alias and wake events on to the work thread of PushManager.
 */
public class NotifyHandler {
    private final Handler handler;
    private final ResultCallback callback;

    public NotifyHandler(Handler handler, ResultCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public void handleResult(int result) {
        PushHelper.getLogger().info("light push result=" + result);
    }

    public void bindAlias() {
        PushApi.bindAliases();
    }

    public void unbindAlias() {
        PushApi.unbindAliases();
    }

    /**
     * Another app woke this one: the packages are reported as a successful passive wake (message 2).
     */
    public void handleWakeSources(List<String> sourcePkgs) {
        // The message is taken from the global pool. The list itself, not a copy, travels in obj,
        // so later changes by the caller reach the handler too.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = 1;
        msg.obj = sourcePkgs;
        handler.sendMessage(msg);
    }
}
