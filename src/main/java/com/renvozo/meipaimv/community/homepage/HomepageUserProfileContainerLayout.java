/*
 * Frame layout whose height follows its width: the height is forced to width × 1.125, plus the
 * double-column divider, minus 1 dp, whatever height the parent offers.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;

/**
 * 用户主页用户信息容器，要求height/width=1.125f
 */
public class HomepageUserProfileContainerLayout extends FrameLayout {
    public HomepageUserProfileContainerLayout(Context context) {
        this(context, null);
    }

    public HomepageUserProfileContainerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomepageUserProfileContainerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The product is truncated to an int before the adjustments; e.g. a width of 1080 px gives
        // 1215, and with a 12 px divider and 1 dp = 3 px the exact height is 1224 px.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 1.125f)
                + getResources().getDimensionPixelSize(R.dimen.double_colums_divider)
                - DensityUtils.dip2px(1.0f), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
