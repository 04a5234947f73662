/*
 * Holds two booleans that only the constructor assigns.
 */
package com.renvozo.meipaimv.event;

public class FlagPair {
    private final boolean first;
    private final boolean second;

    public FlagPair(boolean first, boolean second) {
        this.second = second;
        this.first = first;
    }
}
