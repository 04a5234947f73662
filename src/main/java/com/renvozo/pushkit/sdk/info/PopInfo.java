/*
 * A plain serializable holder, so it can travel inside intents along with the push data.
 */
package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * The optional "pop" part of a push payload: a dialog with a title, a text and its buttons.
 */
public class PopInfo implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public String title;
    public String desc;
    public String[] buttons;
}
