/*
 * Translates RecyclerView scroll callbacks into AbsListView.OnScrollListener calls, so a
 * list-style listener such as ListPreloader can be driven by a RecyclerView. Scroll states map one
 * to one. Positions are reported only when they differ from the last reported values, which are
 * kept in three fields starting at -1; the item count is never -1, so the first onScrolled call
 * always reports.
 */
package com.renvozo.meipaimv.glide.prefetch;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

public final class AbsScrollAdapter extends RecyclerView.OnScrollListener {
    private final AbsListView.OnScrollListener listener;
    private int lastFirstPosition = -1;
    private int lastVisibleCount = -1;
    private int lastItemCount = -1;

    public AbsScrollAdapter(@NonNull final AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        // Any other state value is passed on as Integer.MIN_VALUE, and the view argument is null
        // because there is no AbsListView.
        int state = Integer.MIN_VALUE;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
        }
        listener.onScrollStateChanged(null, state);
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        final int firstVisibleItemPosition =
                (linearLayoutManager).findFirstVisibleItemPosition();
        // The count is last minus first position, so first 3 and last 7 give 4.
        final int visibleCount = Math.abs(
                firstVisibleItemPosition -
                        linearLayoutManager.findLastVisibleItemPosition());
        final int itemCount = recyclerView.getAdapter().getItemCount();
        if (firstVisibleItemPosition != lastFirstPosition || visibleCount != lastVisibleCount
                || itemCount != lastItemCount) {
            listener.onScroll(null, firstVisibleItemPosition, visibleCount, itemCount);
            lastFirstPosition = firstVisibleItemPosition;
            lastVisibleCount = visibleCount;
            lastItemCount = itemCount;
        }
    }
}
