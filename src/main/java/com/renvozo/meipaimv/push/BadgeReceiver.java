/*
 * Receives the one-day badge alarm from BadgeManager and applies setMessageBadge.
 */
package com.renvozo.meipaimv.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BadgeManager.setMessageBadge(context);
    }
}
