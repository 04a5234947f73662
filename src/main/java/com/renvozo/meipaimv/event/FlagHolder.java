/*
 * Wraps one public, mutable boolean set at construction.
 */
package com.renvozo.meipaimv.event;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

}
