/*
 * Draws a horizontal level bar: a rounded background across the full measured width, then a
 * rounded fill scaled by progress over max. Progress, max, corner radius and both colors come from
 * XML attributes, with defaults of 50, 100, 0, black and red. Only setProgress triggers a redraw,
 * so max should be set first.
 */
package com.renvozo.meipaimv.util.volume;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.meipaimv.common.R;

public class AudioVolumeProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused for both rectangles so onDraw allocates nothing.
     */
    private RectF rect = new RectF();

    private int progress = 50;
    private int max = 100;

    private int cornerRadius = 0;

    private int backgroundColor = Color.BLACK;
    private int progressColor = Color.RED;

    public AudioVolumeProgressBar(Context context) {
        this(context, null);
    }

    public AudioVolumeProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioVolumeProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AudioVolumeProgressBar);

        progress = ta.getInt(R.styleable.AudioVolumeProgressBar_progress_value, 50);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.AudioVolumeProgressBar_corner_radius, 0);
        max = ta.getInt(R.styleable.AudioVolumeProgressBar_max_value, 100);
        backgroundColor = ta.getColor(R.styleable.AudioVolumeProgressBar_background_color, Color.BLACK);
        progressColor   = ta.getColor(R.styleable.AudioVolumeProgressBar_progress_color, Color.RED);

        // TypedArray instances are pooled, so it is handed back once the values are read.
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景
        int width  = getMeasuredWidth();
        int height = getMeasuredHeight();

        rect.set(0, 0, width, height);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        //绘制进度
        int progressBarWidth = (int) (width * (progress * 1.0f / max));
        rect.set(0, 0, progressBarWidth, height);
        paint.setColor(progressColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    /**
     * Does not invalidate; the new max shows on the next redraw, such as the one setProgress
     * requests.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Values are not clamped here; AudioVolumeWindow clamps them to 0..max before calling.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        invalidate();
    }
}
