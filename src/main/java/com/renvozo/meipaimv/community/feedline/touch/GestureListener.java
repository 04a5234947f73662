/*
 * Receives scroll distances between two motion events, and raw touch events for a view.
 */
package com.renvozo.meipaimv.community.feedline.touch;

import android.view.MotionEvent;
import android.view.View;

public interface GestureListener {
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onTouchEvent(View view, MotionEvent event);
}
