/*
 * Creates an MTWebView in the constructor, adds it as a child, and registers itself as the
 * child-scroll callback, so the refresh layout calls canChildScrollUp before allowing a pull.
 * onInterceptTouchEvent records each gesture's start on ACTION_DOWN. Once a move passes the touch
 * slop mostly sideways, it stops forwarding that gesture to the refresh layout until up or cancel.
 * setCanSwipeRefresh changes the flag that the scroll callback reads.
 */
package com.renvozo.meipaimv.widget.pulltorefresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.webcore.MTWebView;

/**
 * Swipe-to-refresh layout hosting an MTWebView: refreshing only starts when the page
 * is scrolled to the top, and horizontal drags are left to the web view.
 */
public class MTSwipeRefreshWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnChildScrollUpCallback
{

    private boolean canSwipeRefresh = true;

    private MTWebView webView;

    private float lastTouchY;
    private float lastTouchX;
    private final int touchSlop;

    private boolean isBeingDragged;

    public MTSwipeRefreshWebView(Context context,
                                 AttributeSet attrs)
    {
        super(context, attrs);

        webView = createWebView(context, attrs);
        // Width and height -1 mean match-parent, and index -1 appends the web view after any
        // existing children.
        super.addView(webView, -1, new LinearLayout.LayoutParams(-1, -1));

        // Minimum pointer travel, in pixels, before a sideways move counts as a horizontal drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOnChildScrollUpCallback(this);
    }

    private MTWebView createWebView(Context context,
                                    AttributeSet attrs)
    {
        MTWebView mtWebView = new MTWebView(context, attrs);
        mtWebView.setId(AppResources.id.webview);
        return mtWebView;
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent,
                                    @Nullable View child)
    {
        // Returning true blocks the pull when refreshing is disabled, no web view exists, or the
        // page is scrolled. For example, 120 px down the page, getWebScrollY() is 120 and the pull
        // is refused.
        return !canSwipeRefresh || webView == null || webView.getWebScrollY() != 0;
    }

    public MTWebView getWebView()
    {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        boolean result = false;

        switch (ev.getAction())
        {

            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a horizontal drag is detected, each later move returns false without
                // reaching the refresh layout, leaving the gesture to the web view.
                if (isBeingDragged)
                {
                    return result;
                }
                float touchY = ev.getY();
                float xdiff = Math.abs(ev.getX() - lastTouchX);
                float ydiff = Math.abs(touchY - lastTouchY);
                // With a slop of 16, a move 30 px sideways and 10 px down is a horizontal drag,
                // while 30 px down and 10 px sideways falls through.
                if (xdiff > touchSlop && xdiff > ydiff)
                {
                    isBeingDragged = true;
                    return result;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cleared so the next gesture starts undecided.
                isBeingDragged = false;
                break;
        }

        // Down, end and undecided move events still reach SwipeRefreshLayout so its own pull
        // detection sees them.
        result = super.onInterceptTouchEvent(ev);
        return result;
    }

    public void setCanSwipeRefresh(boolean canRefresh)
    {
        canSwipeRefresh = canRefresh;
    }

}
