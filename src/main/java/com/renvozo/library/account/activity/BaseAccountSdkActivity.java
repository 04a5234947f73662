/*
 * Base screen that adds a tap throttle and toasts that any thread can request.
 */
package com.renvozo.library.account.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the account SDK's screens: a FragmentActivity with a guard against repeated taps.
 */
public class BaseAccountSdkActivity extends FragmentActivity {

    private static final long THROTTLE_MILLIS = 500;

    private long lastClickTime;

    /**
     * True when called again within half a second of the last call that was let through.
     */
    protected boolean isThrottled() {
        return throttle(THROTTLE_MILLIS);
    }

    /**
     * True when called again within {@code millis} of the last call that was let through.
     */
    protected boolean throttle(long millis) {
        long now = System.currentTimeMillis();
        // The first call always passes, because lastClickTime starts at 0. With calls at 1000,
        // 1300 and 1600 ms, the first passes, the second is throttled (300 < 500) without moving
        // the mark, and the third passes (600 >= 500).
        if (now - lastClickTime < millis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    protected void showShortToastMessage(final String message) {
        // Posted through runOnUiThread, so a background thread may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showShortToastResource(int stringId) {
        showShortToastMessage(getString(stringId));
    }
}
