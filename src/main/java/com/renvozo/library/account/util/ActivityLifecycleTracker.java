/*
 * Counts the open account web pages through the application's activity callbacks and releases the
 * command listeners when the count falls back to zero. Only creation and destruction matter; the
 * other callbacks do nothing.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.protocol.AccountSdkCommandProtocol;

/**
 * Follows the account SDK's screens: when the last account web page closes, the page commands'
 * listeners are let go.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int webPages;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AccountSdkWebViewActivity) {
            webPages++;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Reset to 0 because a page created before registration can be destroyed later and drive
        // the count below zero. Example: one page is open at registration and then destroyed, so
        // the count goes to -1, is reset, and the listeners are still cleared.
        if (activity instanceof AccountSdkWebViewActivity && --webPages <= 0) {
            webPages = 0;
            AccountSdkCommandProtocol.clearCallBack();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
