/*
 * Draws a camera overlay for photographing a card. The whole view is dimmed except a window in the
 * card's shape, which gets a white border. When showCard is set, it also gets a card icon and a
 * centered tip text below it. setAction chooses the window's design width and height, the tip and
 * the icon. onSizeChanged then fits that design ratio into the view and stores the result in
 * cardRect and clipPath, so a new action only shows up once a size change follows it. setPreBitmap
 * stores a preview scaled to the view width, and getCropBitmap copies the part of it under
 * cardRect into a new bitmap.
 */
package com.renvozo.library.account.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.account.R;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.display.DensityUtils;

/**
 * hold,face,back 卡片拍摄
 */

public class AccountSdkCardView extends View {
    /**
     * bitmap
     */
    private Bitmap preBitmap;
    /**
     * Icon drawn inside the window, decoded from resources by setAction for actions 1 and 2.
     */
    private Bitmap cardBitmap;
    /**
     * Scale-only matrix for drawing preBitmap, built by updateMatrix; it stays null until both a
     * view size and a usable preview are known.
     */
    private Matrix matrix;

    private float imageMarginX;
    private float imageMarginY;
    private float iconRightMargin;
    private float tipTopMargin;

    private int tipTextSize;
    /**
     * paint
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int strokeWidth;
    private int maskColor;
    private TextPaint textPaint;

    /**
     * 裁剪为圆角矩形
     */
    private RectF cardRect = new RectF();
    /**
     * Gap kept on each side of the window and of the tip text.
     */
    private float horizontalPadding;
    private float cornerRadius;
    private Path clipPath = new Path();
    /**
     * 设计的Size
     */
    public float designWidth = 674;  //身份bitmap的宽度
    public float designHeight = 425; //身份bitmap的高度

    /**
     * view 的size
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * 是否显示图标与提示文字
     */
    private boolean showCard = true;
    /**
     * 卡片中心偏移
     */
    private int offsetY = 0;
    /**
     * action
     */
    private int action = 0;
    /**
     * 文本
     */
    private String tipText;
    /**
     * Each tip layout is built on the first draw that needs it and reused afterwards.
     */
    private StaticLayout faceTipLayout;
    private StaticLayout backTipLayout;
    /**
     * 裁剪的paddingBottom
     */
    private float cropMarginBottom;
    private float cropPadding;
    /**
     * Window size in pixels after scaling the design size, exposed through the getters.
     */
    private float scaledBmpWidth;
    private float scaleBmpHeight;

    public AccountSdkCardView(Context context) {
        super(context);
        init(context, null);
    }

    public AccountSdkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AccountSdkCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Does nothing until onSizeChanged has stored a non-zero size. The scale maps the preview's
     * width onto the view's width and is applied to both axes, so the aspect ratio is kept and the
     * image is anchored at the top-left. For example, a 720-pixel-wide preview in a 1080-pixel
     * view gets scale 1.5, and its height grows by the same factor.
     */
    private void updateMatrix() {
        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }
        if (BitmapUtils.isAvailable(preBitmap)) {
            // 计算矩阵
            if (matrix == null) {
                matrix = new Matrix();
            }
            matrix.reset();
            float scale = viewWidth * 1.0f / (preBitmap.getWidth() * 1.0f);
            matrix.postScale(scale, scale);
        }
    }

    /**
     * Reads two XML attributes: whether to show icon and tip, and how far to move the window up.
     * They default to shown and 0. All sizes are converted from dp so they follow screen density.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountSdkCardView);
            showCard = a.getBoolean(R.styleable.AccountSdkCardView_account_card_show, true);
            offsetY = a.getDimensionPixelOffset(R.styleable.AccountSdkCardView_account_card_offset, 0);
            a.recycle();
        }
        // Semi-transparent black fills the dimmed area; white is used for the border and the tip
        // text.
        maskColor = Color.parseColor("#75000000");
        int borderColor = Color.parseColor("#FFFFFF");

        strokeWidth = DensityUtils.dpToPx(getContext(), 1.5f);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        horizontalPadding = DensityUtils.dpToPxF(getContext(), 15f);
        cornerRadius = DensityUtils.dpToPxF(getContext(), 18f);

        imageMarginX = DensityUtils.dpToPxF(getContext(), 18f);
        imageMarginY = DensityUtils.dpToPxF(getContext(), 21f);
        iconRightMargin = DensityUtils.dpToPxF(getContext(), 23f);
        tipTopMargin = DensityUtils.dpToPxF(getContext(), 10f);
        tipTextSize = DensityUtils.dpToPx(getContext(), 13f);

        textPaint = new TextPaint();
        textPaint.setColor(borderColor);
        textPaint.setTextSize(tipTextSize);
        // Hardware acceleration does not support path clipping on older API levels, so the view is
        // drawn on a software layer.
        try {
            if (Build.VERSION.SDK_INT > 10) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no usable preview is set. Otherwise the result has the window's pixel
     * size. The preview is drawn with the same scale as on screen, then shifted left and up by the
     * window's corner, so the scaled pixel under cardRect's top-left lands at (0,0). For example,
     * a window at (45, 300) takes the scaled preview starting from that point.
     */
    public Bitmap getCropBitmap() {
        Bitmap result = null;
        if (BitmapUtils.isAvailable(preBitmap)) {
            result = Bitmap.createBitmap((int) cardRect.width(), (int) cardRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Matrix localMatrix = new Matrix();
            // 计算矩阵
            float scale = viewWidth * 1.0f / (preBitmap.getWidth() * 1.0f);
            localMatrix.postScale(scale, scale);
            localMatrix.postTranslate(-cardRect.left, -cardRect.top);
            canvas.drawBitmap(preBitmap, localMatrix, null);
        }
        return result;
    }

    public float getCropMarginBottom() {
        return cropMarginBottom;
    }

    public float getCropPadding() {
        return cropPadding;
    }

    public float getScaleBmpHeight() {
        return scaleBmpHeight;
    }


    public float getScaledBmpWidth() {
        return scaledBmpWidth;
    }

    /**
     * Drawing order: the preview first (only when showCard is false), then the mask, then the
     * border, then the icon and tip on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!showCard) {
            if (BitmapUtils.isAvailable(preBitmap) && matrix != null) {
                canvas.drawBitmap(preBitmap, matrix, borderPaint);
            }
            {
                canvas.save();
                // DIFFERENCE clips out the window, so the mask color fills everything except it.
                // save and restore drop the clip again before the border is stroked along the
                // window edge.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                canvas.drawColor(maskColor);
                canvas.restore();
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, borderPaint);
            }
        } else {
            {
                canvas.save();
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                canvas.drawColor(maskColor);
                canvas.restore();
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, borderPaint);
            }

            // 1: 正面，图标靠右居中
            if (action == 1) {
                if (BitmapUtils.isAvailable(cardBitmap)) {
                    // The icon's x is measured back from the window width by iconRightMargin and
                    // its own width, and it is centered vertically on the window.
                    canvas.drawBitmap(cardBitmap, cardRect.width() - iconRightMargin - cardBitmap.getWidth(), cardRect.centerY() - cardBitmap.getHeight() / 2f, borderPaint);
                }
                canvas.save();
                // The layout is as wide as the canvas minus both paddings, with centered lines,
                // and is moved to just below the window plus tipTopMargin.
                if (faceTipLayout == null) {
                    faceTipLayout = new StaticLayout(tipText, textPaint, (int) (canvas.getWidth() - horizontalPadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
                }
                canvas.translate(horizontalPadding, cardRect.bottom + tipTopMargin);
                faceTipLayout.draw(canvas);
                canvas.restore();
            } else {
                // For every action other than 1, the icon sits at the window's top-left corner,
                // inset by imageMarginX and imageMarginY.
                if (BitmapUtils.isAvailable(cardBitmap)) {
                    canvas.drawBitmap(cardBitmap, cardRect.left + imageMarginX, cardRect.top + imageMarginY, borderPaint);
                }
                canvas.save();
                if (backTipLayout == null) {
                    backTipLayout = new StaticLayout(tipText, textPaint, (int) (canvas.getWidth() - horizontalPadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
                }
                canvas.translate(horizontalPadding, cardRect.bottom + tipTopMargin);
                backTipLayout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Fits the design ratio into the view. The height given to the window excludes
     * cropMarginBottom and twice the stroke width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateMatrix();

        // Leaves room for the tip: the gap plus three text sizes.
        cropMarginBottom = tipTopMargin + tipTextSize * 3;

        float availWidth = w - 2 * horizontalPadding;
        float availableHeight = h - cropMarginBottom - 2 * strokeWidth;

        // Worked example with availWidth 990, availableHeight 1700 and design 674×425: scale is
        // min(1.469, 4.0) = 1.469. The window becomes about 990×624 and translateX is 0, so the
        // window spans the padded width.
        float scale = Math.min(availWidth / designWidth, availableHeight / designHeight);
        scaledBmpWidth = designWidth * scale;
        scaleBmpHeight = designHeight * scale;

        float translateX = availWidth / 2f - scaledBmpWidth / 2f;
        float translateY = availableHeight / 2f - scaleBmpHeight / 2f;
        cropPadding = translateX + horizontalPadding;
        // The window is centered in the available area, raised by offsetY, and moved down by the
        // stroke width so the top border is not cut off.
        cardRect.set(cropPadding, translateY - offsetY + strokeWidth,
                cropPadding + scaledBmpWidth, translateY + scaleBmpHeight - offsetY + strokeWidth);
        clipPath.reset();
        // 4: 手持，直角
        if (action == 4) {
            cornerRadius = 0f;
        }
        // The clip path uses the same rectangle and radius as the border, so the mask and the
        // border meet exactly.
        clipPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    /**
     * Setting the current action again is ignored. Action 3 uses a taller 674×474 design, 4 a
     * portrait 559×668 design, and 1 and 2 the 674×425 shape with their own icons. Any other value
     * only resets designHeight to 425 and leaves tip and icon as they were.
     */
    public void setAction(int action) {
        if (this.action == action) {
            return;
        }
        this.action = action;
        if (this.action == 3) {
            designHeight = 474f;
        } else {
            designHeight = 425f;
        }
        if (this.action == 1) {
            tipText = getResources().getString(R.string.accountsdk_camera_face_tips);
            cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accountsdk_card_face_ic);
            designWidth = 674f;
        } else if (this.action == 2) {
            tipText = getResources().getString(R.string.accountsdk_camera_back_tips);
            designWidth = 674f;
            cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accountsdk_card_back_ic);
        } else if (this.action == 4) {
            tipText = getResources().getString(R.string.accountsdk_camera_hand_held_tips);
            designWidth = 559f;
            designHeight = 668f;
        } else if (this.action == 3) {
            tipText = getResources().getString(R.string.accountsdk_camera_passport_tips);
            designWidth = 674f;
        }
    }

    /**
     * Unusable bitmaps are ignored, so the previous preview stays. The matrix is rebuilt at once
     * if the view size is already known.
     */
    public void setPreBitmap(Bitmap preBitmap) {
        if (BitmapUtils.isAvailable(preBitmap)) {
            this.preBitmap = preBitmap;
            updateMatrix();
        }
    }
}
