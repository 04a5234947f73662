/*
 * Draws a thin divider under every visible list row except the last attached child. getItemOffsets
 * reserves dividerHeight pixels below each item, including the last one. onDraw paints into that
 * gap in two passes: first a dark bar across the full width, then a lighter bar over it, inset by
 * the margins. The result is that the dark color shows only at the two ends of each divider.
 */
package com.renvozo.meipaimv.community.messages;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

/**
 * 消息列表分割线
 */

public class MessageDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight = MeiPaiApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.listview_divider_height);
    /**
     * Both margins are 10dp converted to pixels; the left margin reuses the right value.
     */
    private int rightMargin = DensityUtils.dip2px(10.0F);
    private int leftMargin = rightMargin;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int darkColor = MeiPaiApplication.getApplication().getResources().getColor(R.color.black);
    private int lightColor = MeiPaiApplication.getApplication().getResources().getColor(R.color.white15);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getLeft() + leftMargin;
        int right = parent.getMeasuredWidth() - rightMargin;
        int childCount = parent.getChildCount();
        // The loop stops at childCount - 1, so the last attached child gets reserved space but no
        // painted divider.
        for (int i = 0; i < childCount - 1; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            // The bar starts below the child's bottom margin, inside the gap that getItemOffsets
            // added.
            int top = childView.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            paint.setColor(darkColor);
            c.drawRect(parent.getLeft(), top, parent.getMeasuredWidth(), bottom, paint);
            paint.setColor(lightColor);
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
