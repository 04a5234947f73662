/*
 * A LinearLayoutManager that catches exceptions thrown during layout and scrolling and logs them
 * instead of crashing, and that sizes the RecyclerView from its items. onMeasure walks every
 * adapter position and measures any attached child through measureItem. It adds up the sizes along
 * the scroll direction and takes the cross-axis size from the first item. Exact parent specs then
 * replace the computed sums. measureItem writes its result into the shared measuredSize array, so
 * onMeasure must read that array right after each call.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;

/**
 * 防止无意义的crash
 */
public final class RecyclerViewLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output of measureItem: index 0 is the width and index 1 the height, both including
     * margins. It is reused across items, so when an item is skipped it still holds the previous
     * item's numbers.
     */
    private int[] measuredSize = new int[2];

    public RecyclerViewLinearLayoutManager(Context context) {
        super(context);
    }

    public RecyclerViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 测量指定位置的子view，把含margin的宽高写入measuredDimension
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                             int[] measuredDimension) {
        try {
            if (recycler != null) {
                // Only views already attached to the layout are found here; a position with no
                // attached view leaves measuredDimension untouched.
                final View view = findViewByPosition(position);
                if (view != null) {
                    final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Each child spec removes the manager's padding from the parent spec and
                    // honours the item's own layout width and height, as a ViewGroup does for a
                    // regular child.
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    // Add in margins
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Any exception from the normal layout pass is logged under the tag
            // RecyclerLinearManager and not rethrown.
            super.onLayoutChildren(recycler, state);
        } catch (Exception exception) {
            Debug.logError("RecyclerLinearManager", "onLayoutChildren crash", exception);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        if (recycler != null) {
            // Example for a vertical list of three items measuring 100x40, 120x50 and 90x60 with
            // no margins: the height sums to 150 and the width stays at the first item's 100.
            for (int i = 0; i < getItemCount(); i++) {
                // Both child specs are built in UNSPECIFIED mode, with the loop index as their
                // size value.
                measureItem(recycler, i,
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        measuredSize);
                if (getOrientation() == RecyclerView.HORIZONTAL) {
                    measuredWidth += measuredSize[0];
                    if (i == 0) {
                        measuredHeight = measuredSize[1];
                    }
                } else {
                    measuredHeight += measuredSize[1];
                    if (i == 0) {
                        measuredWidth = measuredSize[0];
                    }
                }
            }
        }
        // EXACTLY replaces the computed sum with the parent's size. AT_MOST and UNSPECIFIED keep
        // the sum, even when it exceeds an AT_MOST bound. The fall-through after EXACTLY only
        // reaches a break.
        switch (widthMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
            case View.MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
            default:
                break;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
            default:
                break;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = 0;
        try {
            // On failure the method returns 0, which reports that nothing scrolled.
            result = super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Exception exception) {
            Debug.logError("RecyclerLinearManager", "scrollHorizontallyBy crash", exception);
        }
        return result;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = 0;
        try {
            result = super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception exception) {
            Debug.logError("RecyclerLinearManager", "scrollVerticallyBy crash", exception);
        }
        return result;
    }
}
