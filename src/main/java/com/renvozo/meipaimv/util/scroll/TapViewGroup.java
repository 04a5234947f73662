/*
 * A FrameLayout that watches every touch passing through it for a double tap, then scrolls the
 * view given to setScrollView to its start or passes it to the set listener. Detection runs in
 * dispatchTouchEvent ahead of the children, so it works even when the children consume the
 * touches.
 */
package com.renvozo.meipaimv.util.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 该ViewGroup用于处理滚动事件分发（例如双击滚动到顶部）
 */
public class TapViewGroup extends FrameLayout {
    /**
     * Built with this group as the container and no scrollable or listener; bindScrollToTop fills
     * both in later.
     */
    private ScrollUtils.TouchScrollListener touchListener = new ScrollUtils.TouchScrollListener(this, null, null);

    public TapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's result is ignored so the children receive the events unchanged.
        touchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setScrollToTopListener(ScrollUtils.OnScrollToTopListener listener) {
        touchListener.setScrollToTopListener(listener);
    }

    public void setScrollView(View scrollView) {
        touchListener.setScrollable(scrollView);
    }
}
