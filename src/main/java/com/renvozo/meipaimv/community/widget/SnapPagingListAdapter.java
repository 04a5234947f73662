/*
 * Base header/footer list adapter whose list pages one item at a time. The constructor attaches a
 * pager snap helper to the given list view, and that helper's snap scroller moves faster than
 * usual and caps each scroll's time. The constructor then marks the list as fixed-size and turns
 * off item animations.
 */
package com.renvozo.meipaimv.community.widget;

import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

public abstract class SnapPagingListAdapter<VH extends RecyclerView.ViewHolder> extends HeaderFooterAdapter<VH> {

    public SnapPagingListAdapter(final RecyclerListView recyclerView) {
        super(recyclerView);
        final PagerSnapHelper snapHelper = new PagerSnapHelper() {
            @Override
            protected LinearSmoothScroller createSnapScroller(final RecyclerView.LayoutManager layoutManager) {
                // Without a layout manager that can report a scroll direction, no scroller is
                // built for the snap.
                if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                    return null;
                }
                return new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, scaled by screen density; at 480 dpi this gives
                        // 500 / 480, about 1.04 ms per pixel.
                        return 500f / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int calculateTimeForScrolling(final int dx) {
                        // Caps each scroll step at 100 ms; a 300 px step at about 1.04 ms per
                        // pixel would take about 313 ms, so it is cut to 100.
                        return Math.min(100, super.calculateTimeForScrolling(dx));
                    }

                    @Override
                    protected void onTargetFound(final View targetView,
                                                 final RecyclerView.State state,
                                                 final Action action) {
                        // Measures how far the found view still is from its snap position, then
                        // decelerates over the larger of the two axis distances; a zero time
                        // leaves the action unchanged.
                        final int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                        final int dx = snapDistances[0];
                        final int dy = snapDistances[1];
                        final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                        if (time > 0) {
                            action.update(dx, dy, time, mDecelerateInterpolator);
                        }
                    }
                };
            }
        };
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setHasFixedSize(true);

        // With no item animator, data changes show at once instead of animating while the user
        // pages.
        recyclerView.setItemAnimator(null);
    }

}
