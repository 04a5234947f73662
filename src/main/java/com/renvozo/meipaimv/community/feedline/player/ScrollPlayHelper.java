/*
 * Turns scroll-state changes of a RecyclerListView into auto-play requests on an AutoPlayManager
 * and position reports to a single listener. When scrolling goes idle, playback is requested at
 * once. A drag held for 800 ms without the first visible position changing also triggers playback
 * through settleHandler, while a fling cancels that check.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.renvozo.support.widget.RecyclerListView;

/**
 * 列表滚动停止后通知自动播放。
 */
public class ScrollPlayHelper {
    private final RecyclerListView recyclerView;
    private final AutoPlayManager autoPlayManager;
    private OnPositionSettledListener listener;
    private boolean attached;
    /**
     * First visible position recorded when dragging began; -1 means no check is pending.
     */
    private int pendingPosition = -1;

    /**
     * The handler uses the looper of the constructing thread, so the helper must be created on a
     * thread that has one.
     */
    @SuppressLint("HandlerLeak")
    private final Handler settleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (recyclerView == null) {
                return;
            }
            int currentPosition = recyclerView.getFirstVisiblePosition();
            // Example: a drag starts with position 5 first visible, and 800 ms later, with the
            // finger still down, 5 is still first, so auto-play starts.
            if (pendingPosition == currentPosition && autoPlayManager != null) {
                autoPlayManager.startAutoPlay();
            }
            pendingPosition = -1;
        }
    };

    public ScrollPlayHelper(RecyclerListView recyclerView, AutoPlayManager autoPlayManager) {
        this.recyclerView = recyclerView;
        this.autoPlayManager = autoPlayManager;
    }

    public void attachListener(OnPositionSettledListener listener) {
        // Only the first call with a non-null listener registers a scroll listener. Later calls
        // are ignored, so the listener cannot be replaced.
        if (attached || listener == null) {
            return;
        }
        this.listener = listener;
        this.attached = true;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Idle removes any pending settle check because playback is requested
                        // directly here.
                        settleHandler.removeCallbacksAndMessages(null);
                        int firstVisibleItemPosition = ScrollPlayHelper.this.recyclerView.getFirstVisiblePosition();
                        if (ScrollPlayHelper.this.listener != null) {
                            ScrollPlayHelper.this.listener.onPositionSettled(firstVisibleItemPosition);
                        }
                        if (autoPlayManager != null) {
                            autoPlayManager.startAutoPlay();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        pendingPosition = ScrollPlayHelper.this.recyclerView.getFirstVisiblePosition();
                        settleHandler.sendEmptyMessageDelayed(1, 800L);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Only message 1 is removed; a fling ends in IDLE, which then requests
                        // playback.
                        settleHandler.removeMessages(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 滚动定位回调。
     */
    public interface OnPositionSettledListener {
        void onPositionSettled(int index);
    }
}
