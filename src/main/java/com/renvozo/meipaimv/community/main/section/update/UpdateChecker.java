package com.renvozo.meipaimv.community.main.section.update;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.community.main.section.unread.RemindHelper;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.event.CheckVersionEvent;
import com.renvozo.meipaimv.polling.PollingManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen's part in the update check: when the polled upgrade info changes, the server's
 * version is stored and the user centre tip refreshed, so the avatar and the settings entry show a
 * newer version.
 */
public class UpdateChecker {

    private final Activity activity;

    /**
     * Registers on the bus and takes the version already polled (the launch screen's answer can
     * come before this screen); {@link #release()} must be called when the screen goes.
     */
    public UpdateChecker(@NonNull Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
        if (PollingManager.getInstance().getVersion() != null) {
            onEventCheckVersion(new CheckVersionEvent());
        }
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCheckVersion(CheckVersionEvent event) {
        VersionBean version = PollingManager.getInstance().getVersion();
        int serverVersion = 0;
        if (version != null && !TextUtils.isEmpty(version.getVersion())) {
            try {
                serverVersion = Integer.parseInt(version.getVersion());
            } catch (NumberFormatException e) {
                Debug.b(e);
            }
        }
        SettingConfig.setAppVersion(serverVersion);
        RemindHelper.refreshUnread(activity);
    }
}
