/*
 * Carries a registration to listeners: the screen, platform and answer text, shaped like
 * LoginSuccessEvent and fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * A new account was registered and logged in from an account page.
 */
public class RegisterSuccessEvent {
    public final Activity activity;
    public final String platform;
    public final String data;

    public RegisterSuccessEvent(Activity activity, String platform, String data) {
        this.activity = activity;
        this.platform = platform;
        this.data = data;
    }
}
