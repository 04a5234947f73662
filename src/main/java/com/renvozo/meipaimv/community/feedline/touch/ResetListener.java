/*
 * Declares a single reset() callback that takes no arguments and returns nothing.
 */
package com.renvozo.meipaimv.community.feedline.touch;

public interface ResetListener {
    void reset();
}
