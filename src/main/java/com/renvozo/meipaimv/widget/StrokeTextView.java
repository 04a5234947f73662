/*
 * A TextView that paints an outline of its text first and then lets the normal text draw over it,
 * so the fill sits inside the stroke. The outline width and color come from layout attributes and
 * default to 0 and white.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvozo.meipaimv.res.AppResources;

public class StrokeTextView extends TextView {

    private int strokeWidth;
    private int strokeColor;
    private TextPaint strokePaint;


    public StrokeTextView(final Context context) {
        this(context, null);
    }

    public StrokeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        //1.加载属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.StrokeTextView);
        strokeWidth = typedArray.getDimensionPixelSize(AppResources.styleable.StrokeTextView_stoke_size, 0);
        strokeColor = typedArray.getColor(AppResources.styleable.StrokeTextView_stoke_color, Color.WHITE);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        //2.设置画笔
        if (strokePaint == null) {
            // Created once and reused. Its settings are refreshed from the view's current paint on
            // every draw, so changes to text size, typeface, flags or alpha are followed.
            strokePaint = new TextPaint();
        }
        //2.1复制原画笔属性
        TextPaint paint = getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setAlpha(paint.getAlpha());
        //2.2设置描边的画笔属性
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        //3.绘制描边文字

        String text = getText().toString();
        // The outline is centered horizontally in the full view width and drawn on the view's
        // baseline, whatever the gravity and padding. For example, a view 300 wide with text 120
        // wide starts the outline at x 90.
        float strokeX = (getWidth()-strokePaint.measureText(text))/2;
        canvas.drawText(text,strokeX,getBaseline(),strokePaint);

        //4.最后绘制文字本身
        super.onDraw(canvas);
    }
}
