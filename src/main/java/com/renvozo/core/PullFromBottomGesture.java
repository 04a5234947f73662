/*
 * Records where a touch starts and, on release, fires the list's last-item callback when the
 * finger moved up by more than the touch slop while the list cannot scroll further toward its end.
 * onTouch always returns false, so the list still receives and scrolls with every event.
 */
package com.renvozo.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.support.widget.RecyclerListView;

/**
 * Pulling up a list that is already scrolled to its end gives no scroll event, so this gesture
 * reports the last item as visible again, and the list's load-more listener runs once more.
 */
final class PullFromBottomGesture implements View.OnTouchListener {

    private final RecyclerListView mListView;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mTracking;

    private PullFromBottomGesture(RecyclerListView listView) {
        mListView = listView;
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    static void setGesture(RecyclerListView listView) {
        // Replaces any touch listener already set on the list, as a view keeps only one.
        listView.setOnTouchListener(new PullFromBottomGesture(listView));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A child may take the down event; the list then first sees the drag's moves.
                if (!mTracking || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownY = event.getY();
                    mTracking = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            case MotionEvent.ACTION_UP:
                mTracking = false;
                // The offset grows as the finger moves up: a press at 800 released at 700 gives
                // 100, which passes a slop of 24; a tap or a downward drag does not.
                if (mDownY - event.getY() > mTouchSlop && !mListView.canScrollVertically(1)) {
                    RecyclerListView.LastItemVisibleChangeListener listener = mListView.getLastItemVisibleChangeListener();
                    if (listener != null) {
                        listener.onLastItemVisibleChanged(true);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
