/*
 * A ViewPager that turns a rightward swipe on the first page into a swipe-back signal.
 * onInterceptTouchEvent records the down position, then checks each move against a distance and
 * angle threshold. When a move passes, it posts a shared event on the default EventBus, calls the
 * optional SwipeMessageCallback and intercepts the gesture. setSwipeBackEnable turns the check off
 * and leaves normal paging to ViewPager.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.meipaimv.community.mediadetail.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 扩展ViewPager
 * 可以对第一页进行滑动监听，具体事件由实现者决定；
 */
public class ViewPagerImpl extends ViewPager {


    /**
     * Volatile, so a change made on another thread is seen by the next touch event.
     */
    private volatile boolean swipeBackEnabled = true;
    private int blankPageIndex = -1;
    private SwipeMessageCallback swipeListener;
    /**
     * One static event instance is posted for every swipe-back from any pager.
     */
    private static BaseEvent swipeBackEvent = new BaseEvent();

    public interface SwipeMessageCallback {
        void onSwipeBack();
    }

    private float downX;
    private float downY;
    private float touchSlop;
    private float minSwipsDistance;
    private int activePointerId = -1;

    public ViewPagerImpl(Context context) {
        this(context, null);
    }

    public ViewPagerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // The minimum swipe is 1.2 times the full system slop, taken before touchSlop is halved: a
        // 24 px slop gives 28.8 px.
        minSwipsDistance = 1.2f * touchSlop;
        touchSlop /= 2f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The first pointer of the gesture becomes the tracked one, and its position is
                // the origin for later moves.
                activePointerId = ev.getPointerId(0);
                if (activePointerId != -1) {
                    int activePointerIndex = ev.findPointerIndex(activePointerId);
                    if (activePointerIndex == -1) {
                        return false;
                    }
                    downX = ev.getX(activePointerIndex);
                    downY = ev.getY(activePointerIndex);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    break;
                }
                int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }

                final float x = ev.getX(activePointerIndex);
                final float y = ev.getY(activePointerIndex);

                // ViewPager decides first, so a swipe-back needs both its intercept decision and
                // the checks below.
                boolean handled = super.onInterceptTouchEvent(ev);
                //只处理向右滑动事件，且滑动角度小于20度
                //右滑且滑动角度小于20度才拦截
                if (swipeBackEnabled && handled && x - downX >= (minSwipsDistance) && Math.abs(y - downY) <= (x - downX) * Math.tan(0.3490658529996091) && getCurrentItem() == 0) {
                    EventBus.getDefault().post(swipeBackEvent);

                    if (swipeListener != null) {
                        swipeListener.onSwipeBack();
                    }
                    return true;
                }
                return handled;
        }

        // Other actions, and moves that come before any recorded down, go straight to ViewPager.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void removeView(View view) {
        // Any Throwable from the removal is swallowed, so callers never see it.
        try {
            super.removeView(view);
        } catch (Throwable e) {
        }

    }

    public void setBlankPageIndex(int index) {
        this.blankPageIndex = index;
    }

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnabled = enable;
    }

    public void setSwipeMessageCallBack(SwipeMessageCallback callBack) {
        this.swipeListener = callBack;
    }
}
