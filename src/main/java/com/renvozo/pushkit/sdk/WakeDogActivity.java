/*
 * A UI-less activity that other components start to wake the push code. It checks that smallIcon
 * is set and that PushManager has a context, initializing it once if needed, then finishes within
 * the same onCreate. The "light push" action carries a payload and channel id, which go to the
 * channel handler for display. Any other intent counts as a wake from another package, read from
 * the source or from extra and passed to the notify handler. Every path ends in finish(), so the
 * activity never stays on screen.
 */
package com.renvozo.pushkit.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.PushManager;
import com.renvozo.pushkit.sdk.info.PushChannel;

import java.util.LinkedList;
import java.util.List;

public class WakeDogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero icon id counts as unconfigured, and the activity exits before touching
        // PushManager.
        if (MeituPush.smallIcon == 0) {
            PushHelper.getLogger().error("WakeDogActivity return, smallIcon=0");
            finish();
            return;
        }
        // init runs only when no context is set; the second check catches an init that still left
        // it null.
        if (PushManager.getContext() == null) {
            PushManager.init(getApplicationContext());
        }
        if (PushManager.getContext() == null) {
            PushHelper.getLogger().error("WakeDogActivity return, initContext failed.");
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The comparison ignores case, and calling equalsIgnoreCase on the literal also tolerates
        // a null action, which falls to the wake branch.
        if ("action.send.light.push".equalsIgnoreCase(intent.getAction())) {
            String payload = intent.getStringExtra("payload");
            // The default is NONE's id 0, which isValid rejects, so a missing extra never reaches
            // the channel handler.
            int channelId = intent.getIntExtra("channelId", PushChannel.NONE.getPushChannelId());
            PushHelper.getLogger().info("WakeDogActivity finish. channelId=" + channelId
                    + " payload=" + payload);

            // Both checks must pass: channelId 3 or 10 is rejected by isValid even when a payload
            // is present.
            if (!TextUtils.isEmpty(payload) && PushChannel.isValid(channelId)) {
                PushManager.getInstance().getChannelHandler().requestShowLightPush(payload, channelId);
            }

        } else {
            // source takes precedence; from is read only when source is absent or empty.
            String src = intent.getStringExtra("source");
            if (TextUtils.isEmpty(src)) {
                src = intent.getStringExtra("from");
            }

            if (!TextUtils.isEmpty(src)) {
                // handleWakeSources takes a list, so the single package is wrapped in a
                // one-element list.
                List<String> monitorPkgs = new LinkedList<>();
                monitorPkgs.add(src);
                PushManager.getInstance().getNotifyHandler().handleWakeSources(monitorPkgs);
            }
            PushHelper.getLogger().info("WakeDogActivity finish. src=" + src);
        }
        finish();
    }
}
