/*
 * A clickable button view with three states (0, 1 and 2); each state picks its own background, a
 * left icon and text, all drawn by hand, and the view can fade out and hide itself after a state
 * change. setState is the entry point: from the click flag, the animation switch and hiddenMode it
 * decides whether to hide at once, only refresh, or apply the state and then update visibility.
 * applyState swaps the resources for the state and recomputes the size, which onMeasure then
 * applies as is. updateVisibility and hideWithAnimation end by posting message 1 to a main-thread
 * handler, which clears any animation and sets the final visibility. Once a click sets
 * userTriggered, it stays set and changes how later states are handled.
 */
package com.renvozo.meipaimv.community.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;

/**
 * 关注按钮: 根据状态(0/1/2)切换背景、图标和文字,并可通过渐隐动画隐藏
 */
public class FollowAnimButton extends View {

    /**
     * Reads the layout width and height as raw strings so the constructor can parse values given
     * in dp.
     */
    private static final int[] LAYOUT_ATTRS = new int[]{android.R.attr.layout_width, android.R.attr.layout_height};

    /**
     * 按钮各状态绘制在文字左侧的图标
     */
    private Drawable normalDrawable, activeDrawable, followedDrawable;
    /**
     * 按钮各状态持有的背景
     */
    private Drawable normalIcon, activeIcon, followedIcon;
    /**
     * 各状态下的文字
     */
    @Nullable
    private String normalText, activeText, followedText;
    /**
     * 当前布局的形式
     */
    private int layoutMode = 0;
    /**
     * 动画的时长
     */
    private int animationDuration = 400;
    /**
     * 延迟一定时间开始消失
     */
    private int animationStartOffset = 2600;
    /**
     * 隐藏的形式--两种,一种是界面消失,另一种是进行一个close的显示
     */
    private int hiddenMode = 0;
    /**
     * xml中以dp设置的宽高
     */
    private float widthDp = 0, heightDp = 0;
    /**
     * 图标与文字的间距,文字两侧的边距
     */
    private int drawablePadding, paddingStart, paddingEnd;

    private boolean animationEnabled;
    private int measuredHeight, measuredWidth;
    private Drawable currentDrawable;

    @Nullable
    private Paint textPaint;
    private final Rect textBounds = new Rect();
    @Nullable
    private String currentText;
    private int currentState = 0;
    private final float[] textPosition = new float[2];
    private final int[] drawablePosition = new int[2];
    /**
     * setVisibility 调用时的监听
     */
    private VisibleChangeListener visibleChangeListener;

    private boolean userTriggered;
    /**
     * 消除动画状态下的消息
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("SwitchIntDef")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only message handled and ends a hide sequence. In hiddenMode 0 it
            // hides the view for states 1 and 2 and shows it for state 0; any other mode leaves
            // the view visible.
            switch (msg.what) {
                case 1:
                    clearAnimation();
                    boolean needHideView;
                    switch (hiddenMode) {
                        case 0:
                            needHideView = currentState != 0;
                            break;
                        default:
                            needHideView = false;
                            break;
                    }
                    setVisibility(needHideView ? GONE : VISIBLE);
                    break;
            }
        }
    };

    @SuppressLint("ResourceType")
    public FollowAnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        String layoutWidth = typedArray.getString(0);
        String layoutHeight = typedArray.getString(1);
        typedArray.recycle();
        // Only plain dp or dip values such as "48dp" or "-2.5dip" match; values in other units
        // leave widthDp at 0, and getMaxWidth then ignores the layout width.
        if (layoutWidth != null && layoutWidth.matches("[-+]?([0-9]*\\.[0-9]+|[0-9]+)(dip|dp)")) {
            widthDp = Float.parseFloat(layoutWidth.replace("dip", "").replace("dp", ""));
        }
        if (layoutHeight != null && layoutHeight.matches("[-+]?([0-9]*\\.[0-9]+|[0-9]+)(dip|dp)")) {
            heightDp = Float.parseFloat(layoutHeight.replace("dip", "").replace("dp", ""));
        }
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.FollowAnimButton);
        normalDrawable = typedArray.getDrawable(4);
        activeDrawable = typedArray.getDrawable(0);
        followedDrawable = typedArray.getDrawable(1);
        layoutMode = typedArray.getInt(2, 0);
        normalIcon = typedArray.getDrawable(16);
        activeIcon = typedArray.getDrawable(6);
        followedIcon = typedArray.getDrawable(7);
        // 未设置已关注背景时沿用 active 背景
        if (followedIcon == null) {
            followedIcon = activeIcon;
        }
        animationDuration = typedArray.getInt(5, 400);
        animationStartOffset = typedArray.getInt(13, 2600);
        drawablePadding = typedArray.getDimensionPixelOffset(3, 0);
        paddingStart = typedArray.getDimensionPixelOffset(11, 0);
        paddingEnd = typedArray.getDimensionPixelOffset(12, 0);
        hiddenMode = typedArray.getInt(10, 0);
        normalText = typedArray.getString(17);
        activeText = typedArray.getString(9);
        followedText = typedArray.getString(8);
        int textColor = typedArray.getColor(14, -1);
        // A duration of zero or less turns the fade off, so hiding happens through an immediate
        // message instead.
        animationEnabled = animationDuration > 0;
        // textPaint is created only if at least one state has text; when it is null, no text is
        // measured or drawn.
        boolean hasText = normalText != null || activeText != null || followedText != null;
        int textSize = 0;
        if (hasText) {
            textSize = typedArray.getDimensionPixelSize(15, DensityUtils.dip2px(10.0F));//默认10dp
        }
        typedArray.recycle();
        // Bounds are set to the intrinsic sizes before updateSize, because updateSize and
        // getMaxHeight read those bounds.
        updateDrawableBounds();
        currentDrawable = normalDrawable;
        currentText = normalText;
        if (hasText) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
        }
        //关注和已关注所需要的图标和文字的宽度可能都不一样,但是都需要进行一个设置
        updateSize(currentState);
        setBackgroundCompat(normalIcon);
    }

    /**
     * Any state other than 1 or 2 falls back to the normal resources; textForState and
     * iconForState behave the same way.
     */
    private Drawable drawableForState(int state) {
        Drawable drawable;
        switch (state) {
            case 1:
                drawable = activeDrawable;
                break;
            case 2:
                drawable = followedDrawable;
                break;
            case 0:
            default:
                drawable = normalDrawable;
                break;
        }
        return drawable;
    }

    private void drawText(Canvas canvas) {
        if (textPaint != null) {
            //绘制文字
            textPaint.getTextBounds(currentText, 0, currentText.length(), textBounds);
            //中心点居中
            float textLeft = (getWidth() >> 1) - textBounds.exactCenterX();
            // textBounds is measured from the baseline origin, so subtracting its exact center
            // puts the text's center on the view's center: in a 100px wide view, text whose bounds
            // center x is 20 starts at 30.
            float textTop = (getHeight() >> 1) - textBounds.exactCenterY();
            int drawablePadding = this.drawablePadding;
            if (currentDrawable != null) {
                // The shift is (padding + icon width) >> 1 because + binds tighter than >>; an 8px
                // padding and a 24px icon move the text 16px right, which makes room for the icon.
                textLeft += (drawablePadding + currentDrawable.getBounds().width() >> 1);
            }
            textPosition[0] = textLeft;
            // The text origin is stored so drawIcon, which onDraw calls after drawText, can place
            // the icon to its left.
            textPosition[1] = textTop;
            canvas.drawText(currentText, textLeft, textTop, textPaint);
        }
    }

    private void drawIcon(Canvas canvas, Drawable currentIcon) {
        canvas.save();
        int iconLeft;
        float iconTop = 0;
        int height = currentIcon.getBounds().height();
        // A stored x of 0 counts as no text, and the icon is then centered.
        if (textPaint != null && textPosition[0] != 0) {
            //存在文字,图标放在文字左侧
            iconLeft = (int) (textPosition[0] - drawablePadding - currentIcon.getBounds().width());
        } else {
            //不存在文字,图标居中
            iconLeft = (getWidth() >> 1) - currentIcon.getBounds().centerX();
        }
        // Centers the icon vertically: a 40px view and a 24px icon give a top of 8.
        iconTop += ((getHeight() - height) >> 1);
        drawablePosition[0] = iconLeft;
        drawablePosition[1] = (int) iconTop;
        // Icon bounds start at 0,0, so the canvas is moved to the icon position and restored
        // afterwards.
        canvas.translate(iconLeft, iconTop);
        currentIcon.draw(canvas);
        canvas.restore();
    }

    private void setBackgroundCompat(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    private String textForState(int state) {
        String text;
        switch (state) {
            case 1:
                text = activeText;
                break;
            case 2:
                text = followedText;
                break;
            case 0:
            default:
                text = normalText;
                break;
        }
        return text;
    }

    private void updateDrawableBounds() {
        if (normalDrawable != null) {
            normalDrawable.setBounds(new Rect(0, 0, normalDrawable.getIntrinsicWidth(), normalDrawable.getIntrinsicHeight()));
        }
        if (activeDrawable != null) {
            activeDrawable.setBounds(new Rect(0, 0, activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight()));
        }
        if (followedDrawable != null) {
            followedDrawable.setBounds(new Rect(0, 0, followedDrawable.getIntrinsicWidth(), followedDrawable.getIntrinsicHeight()));
        }
        if (normalIcon != null) {
            normalIcon.setBounds(new Rect(0, 0, normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight()));
        }
        if (activeIcon != null) {
            activeIcon.setBounds(new Rect(0, 0, activeIcon.getIntrinsicWidth(), activeIcon.getIntrinsicHeight()));
        }
        // A followed background that is the same object as the active one already has its bounds
        // set, so it is skipped.
        if (followedIcon != null && followedIcon != activeIcon) {
            followedIcon.setBounds(new Rect(0, 0, followedIcon.getIntrinsicWidth(), followedIcon.getIntrinsicHeight()));
        }
    }

    @SuppressLint("SwitchIntDef")
    private void updateVisibility(final int state, boolean clicked) {
        // Before any click, each call cancels pending messages and posts a hide message at once.
        // After a click, state 0 cancels any pending hide. Other states fade out only when clicked
        // with animation on; otherwise they are hidden through an immediate message.
        if (userTriggered) {
            switch (state) {
                case 0:
                    handler.removeCallbacksAndMessages(null);
                    clearAnimation();
                    break;
                case 1:
                default:
                    if (animationEnabled && clicked) {
                        hideWithAnimation();
                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                    break;
            }
        } else {
            handler.removeCallbacksAndMessages(null);
            handler.obtainMessage(1).sendToTarget();
        }
    }

    @SuppressLint("SwitchIntDef")
    private Drawable iconForState(int state) {
        Drawable icon;
        switch (state) {
            case 1:
                icon = activeIcon;
                break;
            case 2:
                icon = followedIcon;
                break;
            case 0:
            default:
                icon = normalIcon;
                break;
        }
        return icon;
    }

    private boolean isAnimating() {
        // A view counts as animating while a fade is attached or a hide message is queued, so
        // repeated calls do not restart the fade.
        return getAnimation() != null || handler.hasMessages(1);
    }

    /**
     * The width is the paddings plus the state's text width, plus drawablePadding and the widest
     * icon if that state has an icon. The result is at least the dp layout width and the widest
     * background: paddings 12+12, text 30, padding 8 and icon 24 give 86. The icon is picked only
     * inside the text branch, so without text its width is not added.
     */
    private void updateSize(int state) {
        //设置view的宽高,只计算最大值
        int textWidth = 0;
        Drawable currentIcon = null;
        if (textPaint != null) {
            String currentText;
            switch (state) {
                case 1:
                    currentText = activeText;
                    currentIcon = activeDrawable;
                    break;
                case 2:
                    currentText = followedText;
                    currentIcon = followedDrawable;
                    break;
                default:
                    currentText = normalText;
                    currentIcon = normalDrawable;
                    break;
            }
            // Whenever any text exists, the text for the requested state must not be null, because
            // its length is read here.
            float[] widths = new float[currentText.length()];
            textPaint.getTextWidths(currentText, widths);
            for (float w : widths) {
                textWidth += w;
            }
        }
        int width = paddingStart + paddingEnd + textWidth;
        if (currentIcon != null) {
            //存在图标,需要加上间距
            width += drawablePadding + getMaxDrawableLeftSize();
        }
        measuredWidth = Math.max(getMaxWidth(), width);
        // Height is computed only on the first call and is kept for every later state.
        if (measuredHeight == 0) {
            measuredHeight = getMaxHeight();
        }
    }

    private void applyState(final int state) {
        currentState = state;
        currentDrawable = drawableForState(state);
        setBackgroundCompat(iconForState(state));
        currentText = textForState(state);
        updateSize(state);
        invalidate();
        // Applying a state always shows the view; any hiding is decided afterwards by setState or
        // updateVisibility.
        setVisibility(VISIBLE);
    }

    private int getMaxDrawableLeftSize() {
        int activeWidth = 0, normalWidth = 0, followedWidth = 0;
        if (activeDrawable != null) {
            activeWidth = activeDrawable.getBounds().width();
        }
        if (normalDrawable != null) {
            normalWidth = normalDrawable.getBounds().width();
        }
        if (followedDrawable != null) {
            followedWidth = followedDrawable.getBounds().width();
        }
        return Math.max(followedWidth, Math.max(activeWidth, normalWidth));
    }

    /**
     * Returns the largest of the dp layout height, every icon height and every background height.
     */
    private int getMaxHeight() {
        int layoutHeight = 0;
        if (heightDp > 0) {
            layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    heightDp,
                    getResources().getDisplayMetrics());
        }
        int height = 0;
        if (activeDrawable != null) {
            height = Math.max(height, activeDrawable.getBounds().height());
        }
        if (normalDrawable != null) {
            height = Math.max(height, normalDrawable.getBounds().height());
        }
        if (followedDrawable != null) {
            height = Math.max(height, followedDrawable.getBounds().height());
        }
        int normalIconHeight = 0;
        if (normalIcon != null) {
            normalIconHeight = normalIcon.getBounds().height();
        }
        int followedIconHeight = 0;
        if (followedIcon != null && followedIcon != activeIcon) {
            followedIconHeight = followedIcon.getBounds().height();
        }
        int activeIconHeight = 0;
        if (activeIcon != null) {
            activeIconHeight = activeIcon.getBounds().height();
        }
        height = Math.max(normalIconHeight, height);
        height = Math.max(followedIconHeight, height);
        height = Math.max(activeIconHeight, height);
        return Math.max(layoutHeight, height);
    }

    private int getMaxWidth() {
        int layoutWidth = 0;
        if (widthDp > 0) {
            layoutWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    widthDp,
                    getResources().getDisplayMetrics());
        }
        int normalIconWidth = 0;
        if (normalIcon != null) {
            normalIconWidth = normalIcon.getBounds().width();
        }
        int activeIconWidth = 0;
        if (activeIcon != null) {
            activeIconWidth = activeIcon.getBounds().width();
        }
        int followedIconWidth = 0;
        if (followedIcon != null && followedIcon != activeIcon) {
            followedIconWidth = followedIcon.getBounds().width();
        }
        return Math.max(activeIconWidth, Math.max(followedIconWidth, Math.max(normalIconWidth, layoutWidth)));
    }

    /**
     * Does nothing while already animating. Otherwise it cancels pending messages and fades from
     * opaque to transparent after animationStartOffset, over animationDuration (by default 2600 ms
     * and then 400 ms). Fill-after keeps the view transparent until message 1 clears the fade and
     * sets the final visibility.
     */
    public void hideWithAnimation() {
        if (!isAnimating()) {
            handler.removeCallbacksAndMessages(null);
            if (animationEnabled) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(animationDuration);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The final visibility is set through the handler instead of directly
                        // inside the animation callback.
                        handler.obtainMessage(1).sendToTarget();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setStartOffset(animationStartOffset);
                startAnimation(alphaAnimation);
            } else {
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    /**
     * State 0 cancels any pending hide and falls through to apply the normal state. A non-zero
     * state set without a click, before any click and with animation on, either hides the view at
     * once (mode 0) or only refreshes it (other modes). Otherwise a click sets userTriggered, the
     * state is applied and visibility is updated. For example, setState(1, true) with animation on
     * shows state 1, fades it after about 3000 ms, then hides it in mode 0.
     */
    public void setState(int userState, boolean clicked) {
        if (userState == 0) {
            handler.removeCallbacksAndMessages(null);
            clearAnimation();
        } else if (userTriggered || clicked || !animationEnabled) {
            //表示点击引起的动画
            //表示从关注切灰换到关注切白或从关注切白换到关注切灰,则需要进行相关的显示刷新
        } else {
            //非点击事件触发了动画,此时通过隐藏模式来看是否需要进行展示
            if (hiddenMode == 0) {
                setVisibility(GONE);
                return;
            } else {
                //close模式因为他其实是隐藏了文字,像个按钮一样存在,因此状态是需要进行刷新的
                applyState(userState);
                return;
            }
        }
        if (clicked) {
            //是一次点击操作引起的所调配显示
            userTriggered = true;
        }
        applyState(userState);
        if (userState != 0) {
            updateVisibility(userState, clicked);
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Clearing every handler message here means any clearAnimation call also drops a queued
        // hide message.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
        // The hide message was cancelled just above, so in mode 0 a button in a non-normal state
        // is hidden right away on detach.
        if (hiddenMode == 0) {
            if (currentState != 0) {
                setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //开始绘制文字与图标,图标显示位置需要偏移,而文字不需要
        drawText(canvas);
        if (currentDrawable != null) {
            drawIcon(canvas, currentDrawable);
            canvas.save();
            canvas.translate(-drawablePosition[0], -drawablePosition[1]);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced, so the size always matches what updateSize computed.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnVisibleChangedListener(FollowAnimButton.VisibleChangeListener listener) {
        this.visibleChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The listener is notified on every call, even when the visibility does not actually
        // change.
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibleChanged(visibility);
        }
    }

    public interface VisibleChangeListener {

        void onVisibleChanged(int visible);

    }

}
