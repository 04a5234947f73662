/*
 * Exposes a text string and an enabled flag through read-only getters.
 */
package com.renvozo.meipaimv.event;

public class StatusHolder {
    private String text;
    private boolean enabled;

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
