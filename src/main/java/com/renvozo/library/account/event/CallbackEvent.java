/*
 * Carries a callback name to its listener; the value is final and can be read as a field or
 * through the getter.
 */
package com.renvozo.library.account.event;

/**
 * A command pushed to the app from the web (accountWebOpenAppLogin): the event name to call back.
 */
public class CallbackEvent {
    public final String callback;

    public CallbackEvent(String callback) {
        this.callback = callback;
    }

    public String getCallback() {
        return callback;
    }
}
