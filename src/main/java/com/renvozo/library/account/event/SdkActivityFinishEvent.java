/*
 * Carries the closed screen to listeners, fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * An account SDK screen was closed.
 */
public class SdkActivityFinishEvent {
    public final Activity activity;

    public SdkActivityFinishEvent(Activity activity) {
        this.activity = activity;
    }
}
