/*
 * Carries only the screen that asked for the new login, fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * An account page asks the user to log in again (the account is already cleared).
 */
public class ReLoginEvent {
    public final Activity activity;

    public ReLoginEvent(Activity activity) {
        this.activity = activity;
    }
}
