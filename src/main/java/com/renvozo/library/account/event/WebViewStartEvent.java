/*
 * Carries the opened page's screen to listeners, fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * An account web page was opened.
 */
public class WebViewStartEvent {
    public final Activity activity;

    public WebViewStartEvent(Activity activity) {
        this.activity = activity;
    }
}
