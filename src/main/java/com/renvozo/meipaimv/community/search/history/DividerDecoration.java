/*
 * Adds a fixed bottom gap under each search history row and paints nothing into it. The gap height
 * is read from resources once and kept in a static field shared by every instance.
 */
package com.renvozo.meipaimv.community.search.history;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

/**
 * 搜索历史分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
	//搜索历史分割线高度
	private static int dividerHeight = 0;

	public DividerDecoration() {
		super();
		// 0 marks the height as not yet loaded, so a resource value of 0 is looked up again on
		// each construction.
		if (dividerHeight == 0) {
			dividerHeight = MeiPaiApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.listview_divider_height);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.bottom = dividerHeight;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
	}
}
