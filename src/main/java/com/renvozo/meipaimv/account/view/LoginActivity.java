/*
 * Hosts the login UI. It reads LoginParams from its intent, applies full-screen or a transparent
 * status bar, then asks LoginLauncher to show login on its own window. It stays open until a
 * CloseLoginActivityEvent arrives on the EventBus. It then finishes with no transition animation
 * and reports the requested result code, if one was set. Platforms are released on destroy.
 */
package com.renvozo.meipaimv.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.utils.LoginParamsExtras;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.event.CloseLoginActivityEvent;
import com.renvozo.meipaimv.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    private LoginParams loginParams;

    @Override
    public void finish() {
        // setResult must run before super.finish() for the caller to receive the code; with no
        // result code, the default result is left as is.
        if (loginParams != null && loginParams.getResultCode() != null) {
            setResult(loginParams.getResultCode());
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to PlatformManager so third-party platform logins started from this activity
        // can complete.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both animations suppresses the enter transition, matching the one suppressed in
        // finish.
        overridePendingTransition(0, 0);
        // fromIntent never returns null, so the field is non-null from here on and finish can read
        // it.
        loginParams = LoginParamsExtras.fromIntent(getIntent());
        if (loginParams.isFullScreen()) {
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            StatusBarUtils.setStatusBarTransparent(this);
        }
        LoginLauncher.launchOnCurrentWindow(LoginActivity.this, loginParams);
        // The close event this waits for is posted, for example, by LoginDialogFragment when it is
        // dismissed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        PlatformManager.releasePlatforms(true, true);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseLoginActivity(CloseLoginActivityEvent event) {
        finish();
    }
}
