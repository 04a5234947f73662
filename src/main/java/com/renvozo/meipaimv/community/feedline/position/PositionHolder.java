/*
 * Mutable holder for one int position, which reads -1 until one is set.
 */
package com.renvozo.meipaimv.community.feedline.position;

public class PositionHolder {
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
