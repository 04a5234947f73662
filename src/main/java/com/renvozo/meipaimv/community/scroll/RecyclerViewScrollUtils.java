/*
 * Static helpers for a RecyclerView: one aborts the current touch gesture, one tests the scroll
 * state at the bottom.
 */
package com.renvozo.meipaimv.community.scroll;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class RecyclerViewScrollUtils {

    public static void cancelTouch(RecyclerView recyclerView){
        if(recyclerView != null){
            // A synthetic ACTION_CANCEL at (0,0) with no meta state ends any gesture the list is
            // tracking.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL,
                    0,
                    0,
                    0));
        }
    }

    public static boolean isIdleAtEnd(RecyclerView recyclerView){
        // True only while the list is settling and cannot scroll further down (direction 1).
        return recyclerView != null
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING
                && !recyclerView.canScrollVertically(1);
    }
}
