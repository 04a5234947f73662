/*
 * Exposes one text string through a read-only getter.
 */
package com.renvozo.meipaimv.event;

public class TextHolder {
    private String text;

    public String getText() {
        return text;
    }
}
