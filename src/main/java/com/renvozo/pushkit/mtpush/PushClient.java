/*
 * Base for a push connection whose connect step only queues work on MTPushManager's handler
 * thread: a subscribe plus a ping check when the session is ready, otherwise a connect request.
 * Subclasses supply token registration and the readiness test.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public abstract class PushClient {
    protected boolean isConnected;
    protected boolean isConnecting;
    
    /**
     * 已连接时尝试订阅并检查心跳，否则请求连接
     */
    public void connect(Context context) {
        if (isConnecting) {
            PushHelper.getLogger().info("PushClient connect() return. isConnecting...");
            return;
        }

        // Readiness is decided by the subclass; the queued messages run later, in posting order,
        // on MTPushManager's thread.
        if (isSessionReady()) {
            MTPushManager.getInstance().notifyTrySubscribe();
            MTPushManager.getInstance().notifyCheckPing();
        } else {
            MTPushManager.getInstance().notifyDoConnect();
        }
    }
    
    public abstract void registerToken(Context context, String token1, String token2);

    public void registerDefault(Context context) {
        registerToken(context, PushConfig.getInstance().getServerUrl(), PushRegistrar.getClientId(context));
    }

    public abstract boolean isSessionReady();
}
