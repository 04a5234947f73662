/*
 * Preloads images for rows just beyond the visible range, in the direction of scrolling. onScroll
 * tracks the direction from the first visible position. updatePreload clears pooled targets when
 * the direction flips. preloadRange then walks only the rows not covered by the previous window,
 * asking the PreloadProvider for each row's models and the SizeProvider for their sizes. A
 * PreloadTarget that receives a resource clears itself on the main thread through a handler shared
 * by all instances.
 */
package com.renvozo.meipaimv.glide.prefetch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.AbsListView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import java.util.List;
import java.util.Queue;

public class ListPreloader<T> implements AbsListView.OnScrollListener {
    private final RequestManager requestManager;
    private final PreloadProvider<T> modelProvider;
    private final SizeProvider<T> sizeProvider;
    private final int preloadCount;
    private final RequestPool requestPool;
    /**
     * Starting at -1 means the first onScroll with position 0 or more counts as scrolling down.
     */
    private int lastFirstVisible = -1;
    /**
     * windowStart and windowEnd form the half-open range of rows walked by the last preloadRange
     * call, used to skip rows already requested.
     */
    private int windowStart;
    private int windowEnd;
    private boolean scrollingDown = true;
    private int totalCount;
    /**
     * Message 1 carries a PreloadTarget and clears it on the main looper; any other message is
     * left unhandled.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message message) {
                    boolean result = false;
                    if (message.what == 1) {
                        ((PreloadTarget) message.obj).submitRequest();
                        result = true;
                    }
                    return result;
                }
            });

    public ListPreloader(RequestManager requestManager,
            PreloadProvider<T> modelProvider, SizeProvider<T> sizeProvider, int maxPreload) {
        this.requestManager = requestManager;
        this.modelProvider = modelProvider;
        this.sizeProvider = sizeProvider;
        preloadCount = maxPreload;
        // The pool holds maxPreload + 1 targets, and cancelPreloads takes maxPreload of them in a
        // row, so each target it clears in one pass is distinct.
        requestPool =
                new RequestPool(requestManager, maxPreload + 1);
    }

    private void preloadRange(final int start, final int end) {
        final int trueStart;
        final int trueEnd;

        // Scrolling down, rows already in the window are skipped by starting at windowEnd: with
        // window [10,15) and a call with 12..17, only rows 15 and 16 are loaded. Scrolling up,
        // trueEnd is capped at windowStart: with window [3,8) and a call with 6..1, rows 2 then 1
        // are loaded.
        if (start < end) {
            trueStart = Math.max(windowEnd, start);
            trueEnd = end;
        } else {
            trueEnd = Math.min(windowStart, start);
            trueStart = end;
        }

        // Both bounds are clamped to totalCount and the lower one also to 0, so near either end of
        // the list the loops shrink or run zero times.
        final int min = Math.min(totalCount, trueEnd);
        final int max = Math.min(totalCount, Math.max(0, trueStart));

        if (start < end) {
            for (int i = max; i < min; i++) {
                final List<T> items = modelProvider.getPreloadItems(i);
                preloadList(items, i, true);
            }
        } else {
            // Backward rows are walked from the highest index down, so the row nearest the visible
            // area comes first.
            for (int i = min - 1; i >= max; i--) {
                final List<T> items = modelProvider.getPreloadItems(i);
                preloadList(items, i, false);
            }
        }

        // The new window is the clamped range just walked, even when it is empty.
        windowStart = max;
        windowEnd = min;
    }

    private void updatePreload(int position, final boolean forward) {
        if (scrollingDown != forward) {
            scrollingDown = forward;
            cancelPreloads();
        }
        // Scrolling down, the range runs from position up to position + preloadCount, exclusive;
        // scrolling up, it runs from position down to position - preloadCount.
        preloadRange(position, scrollingDown ? position + preloadCount : position - preloadCount);
    }

    /**
     * In both directions itemPosition is the item's index in the list; only the visiting order
     * changes.
     */
    private void preloadList(final List<T> items, final int position, final boolean forwards) {
        final int numItems = items.size();
        if (forwards) {
            for (int i = 0; i < numItems; i++) {
                final T item = items.get(i);
                preloadItem(item, position, i);
            }
        } else {
            for (int i = numItems - 1; i >= 0; i--) {
                final T item = items.get(i);
                preloadItem(item, position, i);
            }
        }
    }

    /**
     * A null item or a null size skips the item. Otherwise dimensions[0] and dimensions[1] are
     * passed to request.preload.
     */
    private void preloadItem(@Nullable final T item, final int position, final int itemPosition) {
        if (item == null) {
            return;
        }
        final int[] dimensions = sizeProvider.getPreloadSize(item, position, itemPosition);
        if (dimensions == null) {
            return;
        }
        final RequestBuilder<?> request = modelProvider.buildPreloadRequest(item);
        if (request != null) {
            request.preload(dimensions[0], dimensions[1]);
        }
    }

    /**
     * Takes preloadCount pooled targets, resizes each to 0x0, and passes each to requestManager.clear.
     */
    private void cancelPreloads() {
        for (int i = 0; i < preloadCount; i++) {
            requestManager.clear(requestPool.obtain(0, 0));
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Do nothing.
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        // totalCount is refreshed before any preloading, so the clamping in preloadRange uses the
        // current item count.
        totalCount = totalItemCount;

        // An unchanged first position triggers no preload, even if the visible count or total
        // changed. Scrolling down, loading starts after the visible rows: first visible 20 with 5
        // visible and preloadCount 4 loads rows 25 to 28.
        if (firstVisibleItem > lastFirstVisible) {
            final int firstItem = firstVisibleItem + visibleItemCount;
            updatePreload(firstItem, true);
        } else if (firstVisibleItem < lastFirstVisible) {
            updatePreload(firstVisibleItem, false);
        }

        lastFirstVisible = firstVisibleItem;
    }

    private static final class RequestPool {
        private final Queue<PreloadTarget> pool;

        RequestPool(@NonNull final RequestManager requestManager, final int size) {
            pool = Util.createQueue(size);
            for (int i = 0; i < size; i++) {
                pool.offer(new PreloadTarget(requestManager));
            }
        }

        public PreloadTarget obtain(final int width, final int height) {
            // The head target goes back to the tail, so calls cycle through the fixed set of
            // targets and never create new ones.
            final PreloadTarget result = pool.poll();
            pool.offer(result);
            result.width = width;
            result.height = height;
            return result;
        }
    }

    /**
     * getPreloadItems must return a list, possibly empty. A null request from buildPreloadRequest
     * skips that item.
     */
    public interface PreloadProvider<U> {
        @NonNull
        List<U> getPreloadItems(int position);

        @Nullable
        RequestBuilder<?> buildPreloadRequest(U item);
    }

    /**
     * Returns width and height for one item as a two-element array, or null to skip the item;
     * adapterPosition is the row, and itemPosition is the index within that row's list.
     */
    public interface SizeProvider<T> {
        @Nullable
        int[] getPreloadSize(T item, int adapterPosition, int itemPosition);
    }

    private static final class PreloadTarget extends BaseTarget<Object> {
        private RequestManager requestManager;
        int width;
        int height;

        PreloadTarget(@NonNull final RequestManager requestManager) {
            super();
            this.requestManager = requestManager;
        }

        /**
         * There is nothing to remove, because getSize answers at once.
         */
        @Override
        public void removeCallback(final SizeReadyCallback cb) {
        }

        /**
         * Reports the width and height set by obtain right away, so a request on this target
         * starts without waiting for a layout pass.
         */
        @Override
        public void getSize(final SizeReadyCallback cb) {
            cb.onSizeReady(width, height);
        }

        private void submitRequest() {
            requestManager.clear(this);
        }

        @Override
        public void onResourceReady(final Object resource, final Transition<? super Object> glideAnimation) {
            // Sends message 1 to the shared main handler, which calls submitRequest on the main
            // thread.
            mainHandler.obtainMessage(1, this).sendToTarget();
        }
    }
}
