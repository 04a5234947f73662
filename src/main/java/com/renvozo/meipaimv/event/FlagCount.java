/*
 * Mutable pair of a public boolean flag and an int count.
 */
package com.renvozo.meipaimv.event;

public class FlagCount {
    public boolean flag;
    public int count;

    public FlagCount(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
