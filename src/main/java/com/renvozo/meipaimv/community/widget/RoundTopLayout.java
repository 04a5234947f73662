/*
 * Clips its children to a shape with rounded top corners and a straight bottom edge, when cropping
 * is enabled. The shape starts cropTopMargin pixels down, and everything above it is cut off.
 * onSizeChanged and the radius and margin setters rebuild the path, and dispatchDraw applies it
 * around the drawing of children. If clipping throws once, the view switches to a software layer
 * and keeps using it for later draws.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvozo.meipaimv.R;

public class RoundTopLayout extends LinearLayout {

    /**
     * 剪裁路径
     */
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    /**
     * 是否可直接裁剪,出现异常后改用软件绘制
     */
    private boolean clipEnabled = true;
    /**
     * 是否开启裁剪
     */
    private boolean enableCrop;
    /**
     * 圆角半径
     */
    private int radius;
    /**
     * 裁剪上边距
     */
    private int cropTopMargin;

    public RoundTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTopLayout);
        enableCrop = typedArray.getBoolean(0,
                false);
        // The default of 24 is passed as a raw pixel value, not dp.
        radius = typedArray.getDimensionPixelSize(1,
                24);
        cropTopMargin = typedArray.getDimensionPixelSize(2,
                0);
        typedArray.recycle();
    }


    /**
     * 注意这里的控件宽高是包括padding
     */
    private void updateClipPath(int width, int height) {
        // For width 200, radius 24 and margin 10, the left arc uses the rect (0,10,48,58) from 180
        // to 270 degrees. The rect then shifts to (152,10,200,58) for the right arc, and lines run
        // down to both bottom corners.
        float diameter = 2*radius;
        clipPath.rewind();
        clipRect.set(0f, cropTopMargin, diameter, cropTopMargin+diameter);
        // The first arc on an emptied path starts the path at the arc's start point, so no line is
        // drawn from the origin.
        clipPath.arcTo(clipRect, 180f, 90f); //左上圆弧
        clipRect.offset(width- diameter, 0F);
        clipPath.arcTo(clipRect, 270f, 90f); //右上圆弧
        clipPath.lineTo(width, height); //  右边直线
        clipPath.lineTo(0F, height);   //  底部直线
        clipPath.close();//左侧直线
    }

    private void clipCanvas(Canvas canvas) {
        if (!clipEnabled) {
            clipCanvasWithLayer(canvas);
        } else {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                //使用另一种方式进行兼容
                clipEnabled = false;
                clipCanvasWithLayer(canvas);
            }
        }
    }

    /**
     * clipPath 发生异常的时候，切换为软件绘制来兼容
     */
    private void clipCanvasWithLayer(Canvas canvas) {
        // The layer type is changed only once, which avoids resetting it on every draw.
        if (getLayerType() != LAYER_TYPE_SOFTWARE) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        try {
            canvas.clipPath(clipPath);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (enableCrop) {
            canvas.save();
            clipCanvas(canvas);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }


    @Override
    public boolean isNestedScrollingEnabled() {
        // Always reports nested scrolling as enabled, whatever was set through
        // setNestedScrollingEnabled.
        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    /**
     * 设置裁剪上边距
     */
    public void setCropTopMargin(@Px int cropTopMargin) {
        this.cropTopMargin = cropTopMargin;
        // Called before layout, width and height are 0; onSizeChanged rebuilds the path with the
        // real size later.
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    public void setEnableCrop(boolean enableCrop) {
        // Only an actual change triggers a redraw; the path needs no rebuild because size changes
        // keep it current.
        if (this.enableCrop != enableCrop) {
            this.enableCrop = enableCrop;
            invalidate();
        }
    }

    public void setRadius(@Px int radius) {
        this.radius = radius;
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }
}
