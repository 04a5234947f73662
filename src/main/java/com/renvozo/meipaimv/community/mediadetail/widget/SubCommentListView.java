/*
 * Appends sub-comment views to a LinearLayout in order without triggering layout for each
 * addition.
 */
package com.renvozo.meipaimv.community.mediadetail.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SubCommentListView extends LinearLayout {

    public SubCommentListView(Context context) {
        super(context);
    }

    public SubCommentListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubCommentListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * addViewInLayout adds the view at the end of the child list without requesting layout, so the
     * caller must trigger a layout after adding.
     */
    public void addSubComment(@NonNull View subCommentView, @NonNull LinearLayout.LayoutParams layoutParams) {
        int position = getChildCount();
        addViewInLayout(subCommentView, position, layoutParams);
    }
}
