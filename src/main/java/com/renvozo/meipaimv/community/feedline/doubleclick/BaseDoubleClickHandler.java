/*
 * Installs a touch listener on a view that sends each event to a GestureDetector. A confirmed
 * single tap becomes a click on that view, and a double tap becomes an onDoubleClick call on this
 * handler, with the view stored under double_click_tag_key passed along. Before the detector sees
 * an event, the owner's GestureListener receives it, if one is set, and flings are reported to it
 * through onScroll. The handler also holds a busy flag that subclasses read through isBusy.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.feedline.touch.GestureListener;
import com.renvozo.meipaimv.community.feedline.touch.TouchInterceptor;

/**
 * 为View设置触摸监听，区分单击与双击，双击时回调<{@link DoubleClickListener}>，同时把触摸事件转发给<{@link GestureListener}>。
 */
abstract class BaseDoubleClickHandler implements BusyStateHolder, DoubleClickListener {

    /**
     * Handed to each new touch listener when setDoubleClickView runs; when it is null, a single
     * tap falls back to performClick on the touched view.
     */
    private View.OnClickListener clickListener;
    private GestureListener callback;
    private boolean busy = false;

    /**
     * The touch listener reads the callback at each touch and fling, not once at creation, so it
     * sees whatever value the field holds when the event arrives.
     */
    private GestureListener getCallback(){
        return callback;
    }

    /**
     * Each call replaces the view's touch listener with a new one that has its own
     * GestureDetector, and this handler is passed as the DoubleClickListener. A null tag leaves
     * any tag already stored under the key in place, and a double tap later reads that stored tag
     * back.
     */
    public void setDoubleClickView(View target, View tag){
        if(target != null){
            target.setOnTouchListener(new DoubleClickTouchListener(this, clickListener, this));
            if(tag != null) {
                target.setTag(R.id.double_click_tag_key, tag);
            }
        }
    }

    @Override
    public final void setBusy(boolean b){
        busy = b;
    }

    @Override
    public final boolean isBusy(){
        return busy;
    }

    /**
     * The GestureDetector is built with the application context rather than the target view's
     * context.
     */
    private static class DoubleClickTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        private DoubleClickListener doubleClickListener;
        private BaseDoubleClickHandler owner;
        private View.OnClickListener clickListener;
        private TouchInterceptor singleTapFilter;
        private View targetView;

        public DoubleClickTouchListener(
                final BaseDoubleClickHandler owner,
                final View.OnClickListener callback,
                final DoubleClickListener listener) {
            this.owner = owner;
            this.doubleClickListener = listener;
            this.clickListener = callback;

            this.gestureDetector = new GestureDetector(MeiPaiApplication.getContext(), new DoubleClickGestureListener());
        }

        @Override
        public final boolean onTouch(final View v, final MotionEvent event) {
            GestureListener callback = owner.getCallback();
            if (callback != null) {
                callback.onTouchEvent(v, event);
            }
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // The view is remembered on ACTION_DOWN because the detector's later tap callbacks
                // receive only a MotionEvent and need to know which view to act on.
                this.targetView = v;
            }
            // onDown returns true, so the detector consumes ACTION_DOWN and the view keeps
            // receiving the rest of the gesture.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * 通过GestureDetector的机制实现Widget的双击事件
         */
        private class DoubleClickGestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * The detector calls this only after the double-tap timeout passes with no second tap,
             * so the click is delayed and never fires for a tap that becomes a double tap.
             */
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent event) {
                // An intercepted tap goes to the superclass, which returns false without clicking.
                if (singleTapFilter != null && singleTapFilter.intercept(event)) {//禁止响应点击行为
                    return super.onSingleTapConfirmed(event);
                }
                if (targetView != null) {
                    if (clickListener != null) {
                        clickListener.onClick(targetView);
                    } else {
                        targetView.performClick();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent event) {
                if (targetView != null && doubleClickListener != null) {
                    // The second argument is null when no tag view was stored for this target.
                    doubleClickListener.onDoubleClick(targetView,(View) targetView.getTag(R.id.double_click_tag_key));
                }
                return true;
            }

            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            /**
             * The fling velocities are passed in the two distance slots of the callback's
             * onScroll; with no callback, the superclass result is returned.
             */
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                GestureListener callback = owner.getCallback();
                if (callback != null) {
                    return callback.onScroll(e1, e2, velocityX, velocityY);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }


        }

    }
}
