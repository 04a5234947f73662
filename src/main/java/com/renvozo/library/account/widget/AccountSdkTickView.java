/*
 * Draws a tick mark as a two-segment stroked path in tickColor, 4 px wide; setTickColor triggers a
 * redraw.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.account.AccountResourceIds;

/**
 * <b>Description:</b><br> 打钩的图标
 */
public class AccountSdkTickView extends View {

    /**
     * The color is read once at construction; later changes go through setTickColor.
     */
    public int tickColor = getResources().getColor(AccountResourceIds.Color2.account_color_dddddd);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();

    public AccountSdkTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(this.tickColor);
        this.paint.setStrokeWidth(4f);
        this.paint.setStyle(Paint.Style.STROKE);
        // Coordinates come from the width only and use integer division. For a width of 90, the
        // path runs from (30,30) to (42,42) and then up to (60,18).
        this.path.moveTo(this.getWidth() / 3, this.getWidth() / 3);
        this.path.lineTo(this.getWidth() / 3 + 12, this.getWidth() / 3 + 12);
        this.path.lineTo(this.getWidth() / 3 + 30, this.getWidth() / 5);
        canvas.drawPath(this.path, this.paint);
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
        this.invalidate();
    }
}
