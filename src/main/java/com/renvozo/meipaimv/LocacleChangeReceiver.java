/*
 * Reloads NetErrorMessages on every broadcast it receives, without checking the intent's action,
 * so the messages are rebuilt whenever this receiver is triggered.
 */
package com.renvozo.meipaimv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.meipaimv.api.net.NetErrorMessages;

/**
 * 监听系统语言变化
 */
public class LocacleChangeReceiver extends BroadcastReceiver {

    public static final String tag = LocacleChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        NetErrorMessages.loadMessages();
    }

}
