/*
 * Forces the height to exactly 0.5625 times the offered width, whatever the height spec says; for
 * example, a width of 1080 pixels gives a height of 607.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StaggerFixRatioLayout extends RelativeLayout {

    public StaggerFixRatioLayout(Context context) {
        super(context);
    }

    public StaggerFixRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 0.5625f), MeasureSpec.EXACTLY));
    }
}
