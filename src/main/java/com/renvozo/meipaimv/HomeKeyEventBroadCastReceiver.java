/*
 * Raises a process-wide flag for other code to read; this class sets it but never clears it.
 */
package com.renvozo.meipaimv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听Home键：系统关闭对话框的广播，原因为 homekey 时记下按过Home键
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

    /**
     * volatile, so a write made on the receiver's thread is seen by reads on other threads.
     */
    public static volatile boolean homeKeyPressed = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            homeKeyPressed = true;
        }
    }
}
