/*
 * Draws a count or a short text inside a filled pill, or a plain dot when there is no text, with
 * an optional border and an optional vertical gradient fill. The constructor reads styled
 * attributes into three paints. setBadgeNumber and setBadgeText turn their input into badgeText
 * and request layout. onMeasure then sizes the view from that text and fills badgeRect and
 * fontMetrics, and onDraw paints from those values. Changes to text, text size or typeface
 * therefore go through layout, while color changes only redraw.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.meipaimv.R;

/**
 * 消息列表右上角红点显示
 */
public class BadgeView extends View {

    /**
     * 文字画笔
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 背景画笔
     */
    protected Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 边框画笔
     */
    protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 描述文字的范围
     */
    private RectF textBounds = new RectF();
    /**
     * BadgeView的显示范围
     */
    protected RectF badgeRect = new RectF();
    /**
     * 文字的FontMetrics -- 可以获取到文字的真实高度
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * 显示的数字
     */
    protected int badgeNumber;
    /**
     * 边框颜色
     */
    private int borderColor;
    /**
     * 边框宽度
     */
    private int borderWidth;
    /**
     * 此时的背景颜色
     */
    private int backgroundColor;
    /**
     * 渐变到的颜色
     */
    private int gradientEndColor;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 文字大小
     */
    private float textSize;
    /**
     * 红点半径
     */
    private int pointRadius;
    /**
     * 显示在外的数字--如： 99+
     */
    protected String badgeText;
    /**
     * 是否精确显示100以上的数字
     */
    protected boolean exactMode;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        // Attributes are read by index into the styleable array, each with a default: 10dp text,
        // white text, a 3dp dot radius, 1dp padding and a red background.
        textSize = a.getDimensionPixelSize(10, dipToPx(10));
        textColor = a.getColor(9, 0xffffffff);
        pointRadius = a.getDimensionPixelSize(6, dipToPx(3));
        int padding = a.getDimensionPixelSize(5, dipToPx(1));
        // 这里如果没有设置渐变颜色，就是单色
        backgroundColor = a.getColor(0, 0xffff0000);
        // Defaulting the end color to the start color keeps the fill a single color, because
        // onSizeChanged installs a gradient only when the two differ.
        gradientEndColor = a.getColor(1, backgroundColor);
        exactMode = a.getBoolean(4, true);
        // setBadgeText also sets badgeNumber to 1 and requests layout; a missing text attribute
        // leaves the badge drawn as a dot.
        setBadgeText(a.getString(7));
        borderWidth = a.getDimensionPixelSize(3, 0);
        borderColor = a.getColor(2, 0xffffffff);
        boolean fontBold = a.getBoolean(8, false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        if (fontBold) {
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        backgroundPaint.setColor(backgroundColor);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        // onMeasure adds this padding around the text.
        setPadding(padding, padding, padding, padding);
        a.recycle();
    }

    public int dipToPx(float dip) {
        final float s = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 3, 10dp gives 10*3+0.5 = 30.5, which truncates
        // to 30.
        return (int) (dip * s + 0.5f);
    }

    public int getBadgeBackgroundColor() {
        return backgroundColor;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public int getBadgePointRadius(){
        return pointRadius;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public int getBadgeTextColor() {
        return textColor;
    }

    public float getBadgeTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 下面这么做主要是为了绘制文字垂直居中
        float radius = badgeRect.height() / 2;
        float drawBackgroundX = canvas.getWidth() / 2f;
        if (!TextUtils.isEmpty(badgeText)) {
            canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(badgeRect, radius, radius, borderPaint);
            }
            // Centers the glyph box vertically in the rect. For a rect from 2 to 30 with
            // fontMetrics top -22 and bottom 6, the baseline is (30+2-6+22)/2 = 24. fontMetrics is
            // set only in onMeasure for non-empty text, so a measure pass with the current text
            // has to come first.
            float drawTextY = (badgeRect.bottom + badgeRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(badgeText, drawBackgroundX, drawTextY, textPaint);
        } else {
            // 画成一个圆圈
            canvas.drawCircle(drawBackgroundX, drawBackgroundX, radius, backgroundPaint);
            if (borderWidth > 0) {
                canvas.drawCircle(drawBackgroundX, drawBackgroundX, radius - borderWidth, borderPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float paddingLR = getPaddingLeft() + getPaddingRight();
        float paddingTB = getPaddingTop() + getPaddingBottom();
        float badgeWidth;
        //badgeWidth,badgeHeight是没有加上border宽度的
        float badgeHeight;
        // Null and empty text both measure as a dot of diameter 2*pointRadius; a 6px radius gives
        // a 12x12 view.
        if (TextUtils.isEmpty(badgeText)) {
            textBounds.right = 0;
            textBounds.bottom = 0;
            badgeHeight = pointRadius * 2;
            badgeWidth = badgeHeight;
        } else {
            // 这里算高度的话直接用9即可
            String realContentDraw = badgeText + "9";
            textBounds.right = textPaint.measureText(realContentDraw);
            fontMetrics = textPaint.getFontMetrics();
            textBounds.bottom = fontMetrics.descent - fontMetrics.ascent;
            badgeHeight = textBounds.height() + paddingTB;
            //要根据text的长度来判断，1位roundRect和圆形是一样的
            if (badgeText.length() == 1) {
                badgeWidth = badgeHeight;
            } else {
                badgeWidth = textBounds.width() + paddingLR;
            }
        }

        float drawBackgroundX = borderWidth;
        float drawBackgroundY = borderWidth;
        // badgeRect.set takes left, top, right and bottom, so these two values are right and
        // bottom coordinates: a 40x20 badge with a 2px border gives the rect (2, 2, 38, 18).
        float drawBackgroundWidth = badgeWidth - borderWidth;
        float drawBackgroundHeight = badgeHeight - borderWidth;
        //后续只需要修改BadgeRect
        badgeRect.set(drawBackgroundX, drawBackgroundY, drawBackgroundWidth, drawBackgroundHeight);
        // Fractional sizes round up, so a 25.3px width becomes 26.
        setMeasuredDimension((int) Math.ceil(badgeWidth), (int) Math.ceil(badgeHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from the top to the new height h, so it has to be rebuilt whenever the
        // height changes.
        if (backgroundColor != gradientEndColor) {
            // 因为高度发生了改变，要重新绘制下背景
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, h, backgroundColor,
                    gradientEndColor, Shader.TileMode.CLAMP);
            backgroundPaint.setShader(linearGradient);
        }
    }

    public void setBadgeBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Setting the end color equal to the start keeps later size changes from installing a
        // gradient.
        this.gradientEndColor = backgroundColor;
        backgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        // Negative numbers give "" and zero gives null, and both draw as a dot. Numbers 1 to 99
        // show as digits. Above 99, the text is the exact digits in exact mode, otherwise "99+";
        // for example 150 gives "150" or "99+".
        if (this.badgeNumber < 0) {
            badgeText = "";
        } else if (this.badgeNumber > 99) {
            badgeText = exactMode ? String.valueOf(this.badgeNumber) : "99+";
        } else if (this.badgeNumber > 0 && this.badgeNumber <= 99) {
            badgeText = String.valueOf(this.badgeNumber);
        } else if (this.badgeNumber == 0) {
            badgeText = null;
        }
        requestLayout();
    }

    public void setBadgePointRadius(int pointRadius){
        // No relayout is requested here; the new radius takes effect on the next measure.
        this.pointRadius = pointRadius;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        // Any text set this way marks the number as 1, so setExactMode will not reformat it, since
        // only numbers over 99 are affected.
        this.badgeNumber = 1;//设置了text这里也肯定要设置badgeNumber,不然就无法显示了
        requestLayout();
    }

    public void setBadgeTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
        invalidate();
    }

    public void setBadgeTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        requestLayout();
    }

    public void setExactMode(boolean exactMode) {
        this.exactMode = exactMode;
        // Only numbers above 99 display differently between the two modes, so only they are
        // reformatted.
        if (badgeNumber > 99) {
            // 重新设置text
            setBadgeNumber(badgeNumber);
        }
    }

    public void setFontBold(boolean bold) {
        // A typeface change alters the measured text width, so layout is requested rather than
        // just a redraw.
        textPaint.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
        requestLayout();
    }

}
