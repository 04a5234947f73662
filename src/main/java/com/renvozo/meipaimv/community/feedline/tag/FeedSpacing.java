/*
 * Shared singleton that builds the feed grid spacing once from dimension resources and applies it
 * to a RecyclerView according to its layout manager. A staggered grid with three spans gets the
 * three-column decoration and a negative right padding; a staggered grid with any other span count
 * gets the two-column decoration. For a LinearLayoutManager, setAdapterWithSpacing removes the
 * two-column decoration and zeroes the padding before it sets the adapter. Each decoration is a
 * single instance, shared by every RecyclerView it is added to.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.support.widget.RecyclerListView;

public class FeedSpacing {
    private final SpacingItemDecoration doubleColumnDecoration;
    private final SpacingItemDecoration threeColumnDecoration;
    private final int doubleColumnGap;
    private final int threeColumnGap;

    /**
     * Built eagerly when the class loads, so MeiPaiApplication.getApplication() must already
     * return the application the first time FeedSpacing is used.
     */
    private static final FeedSpacing instance = new FeedSpacing();

    public static FeedSpacing getInstance() {
        return instance;
    }

    private FeedSpacing() {
        Resources res = MeiPaiApplication.getApplication().getResources();
        doubleColumnGap = res.getDimensionPixelOffset(R.dimen.double_colums_divider);
        // Two columns: the same gap horizontally and vertically, split into per-span left and
        // right offsets.
        doubleColumnDecoration = new SpacingItemDecoration(doubleColumnGap, doubleColumnGap, true);

        int _3ColumnGapHeight = res.getDimensionPixelOffset(R.dimen.three_colums_divider_height);
        threeColumnGap = res.getDimensionPixelOffset(R.dimen.three_colums_divider_width);
        // Three columns: a separate width and height, applied as right and bottom offsets rather
        // than per span.
        threeColumnDecoration = new SpacingItemDecoration(threeColumnGap, _3ColumnGapHeight, false);
    }

    public void applyDecoration(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            if (spanCount == 3) {
                // Removing before adding stops repeated calls from stacking the same decoration
                // and doubling the gaps.
                if (threeColumnDecoration != null) {
                    recyclerView.removeItemDecoration(threeColumnDecoration);
                }
                recyclerView.addItemDecoration(threeColumnDecoration);
                // The negative right padding is the same size as the right offset that this
                // decoration gives every item.
                recyclerView.setPadding(0, 0, -threeColumnGap, 0);
            } else {
                if (doubleColumnDecoration != null) {
                    recyclerView.removeItemDecoration(doubleColumnDecoration);
                }
                recyclerView.addItemDecoration(doubleColumnDecoration);
            }
        }
    }

    public void setAdapterWithSpacing(RecyclerView rv, RecyclerView.Adapter adapter) {
        // 决定Item之间的间隙
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            applyDecoration(rv);
        } else if (layoutManager instanceof LinearLayoutManager) {
            rv.removeItemDecoration(doubleColumnDecoration);
            rv.setPadding(0, 0, 0, 0);
        }
        rv.setAdapter(adapter);
    }

    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int leftGap; //column gap
        private final int rowGap; // row gap
        private final boolean staggered;
        private final int innerGap;

        SpacingItemDecoration(int left, int row, boolean staggered) {
            this.leftGap = left;
            this.rowGap = row;
            this.staggered = staggered;
            // Half the column gap, used on inner sides. With a gap of 10 it is 5, so two
            // neighbouring items add up to 10, the same as the outer edges; odd gaps round down,
            // so 7 gives 3.
            this.innerGap = left >> 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions below the header count of a RecyclerListView get no row or span offsets.
            int startPos = 0;
            if (parent instanceof RecyclerListView) {
                startPos = ((RecyclerListView) parent).getHeaderViewsCount();
            }

            if (parent.getChildAdapterPosition(view) >= startPos) {
                if (staggered) {
                    outRect.top = rowGap;
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager instanceof StaggeredGridLayoutManager && view != null) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager =
                                (StaggeredGridLayoutManager) layoutManager;
                        StaggeredGridLayoutManager.LayoutParams layoutParams
                                = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        int spanCount = staggeredGridLayoutManager.getSpanCount();
                        int spanIndex = layoutParams.getSpanIndex();
                        // Example with a gap of 10 and two spans: span 0 gets left 10 and right 5,
                        // and span 1, the last, gets left 5 and right 10. With more spans, the
                        // middle spans get 5 on each side.
                        if (spanIndex == 0) {
                            outRect.left = leftGap;
                            outRect.right = innerGap;
                        } else {
                            if (spanIndex == spanCount - 1) {
                                outRect.left = innerGap;
                                outRect.right = leftGap;
                            } else {
                                outRect.left = innerGap;
                                outRect.right = innerGap;
                            }
                        }
                    }
                } else {
                    outRect.bottom = rowGap;
                }
            }
            // This sits outside the header check, so in the non-staggered mode headers also get
            // the right offset.
            if (!staggered) {
                outRect.right = leftGap;
            }
        }
    }
}
