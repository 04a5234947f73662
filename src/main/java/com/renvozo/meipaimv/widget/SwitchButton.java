/*
 * A Checkable switch drawn on a canvas: a rounded track, an optional colored fill and a circular
 * thumb, whose values live in thumbState. onSizeChanged derives all geometry; until it runs,
 * changeChecked only flips the flag. One 300 ms ValueAnimator running from 0 to 1 drives every
 * transition, blending thumbState between fromState and toState as animState selects. Its end
 * handler advances that state machine, commits toggles and notifies the listener. A short press
 * toggles; a held press becomes a drag that snaps to the nearer side on release.
 */
package com.renvozo.meipaimv.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.renvozo.meipaimv.R;

/**
 * @module: 状态改变的button
 */
public class SwitchButton extends View implements Checkable {

    /**
     * 背景色
     */
    private int backgroundColor = 0xFF000000;

    /**
     * 描边色
     */
    private int uncheckedColor = 0xFF464A4D;
    /**
     * 选中色
     */
    private int checkedColor = 0xFF26C5FF;
    /**
     * 轨道与滑块画笔
     */
    private Paint trackPaint;
    private Paint thumbPaint;
    /**
     * Live values painted by onDraw: the x of the thumb center, its color, and the width of the
     * colored ring used when tinting is off.
     */
    private ThumbState thumbState;

    /**
     * 线段控制点坐标，thumb追踪的轨迹是一条线段
     */
    private float centerX;
    private float centerY;
    /**
     * uncheckedX and checkedX are the thumb-center x at each end of the track, one radius in from
     * its left and right edges.
     */
    private float uncheckedX;
    private float checkedX;
    /**
     * 内部高度
     */
    private float innerHeight;
    /**
     * Stroke width in pixels, read in init with a 1dp default; it also insets the track from the
     * view edges.
     */
    private int strokeWidth;
    /**
     * 半径
     */
    private float radius;
    private float thumbRadius;

    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * 选中状态变化回调
     */
    private CheckedChangeListener checkedListener;

    /**
     * Time of the last ACTION_DOWN, used to tell a tap of at most 200 ms from a held press.
     */
    private long lastDownTime;
    /**
     * When true, the thumb takes thumbState.color. When false, the thumb keeps its attribute
     * color, and onDraw paints the track ring and fill in thumbState.color instead.
     */
    private boolean tintEnabled;
    private boolean checked;
    private boolean animationEnabled;


    public SwitchButton(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private void notifyCheckedChanged() {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, isChecked());
        }
    }

    private void init(Context context, AttributeSet attrs) {
        super.setClickable(true);

        // Styleable values are read by position 0 to 7, so the attribute order in the SwitchButton
        // styleable must match these indices.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        uncheckedColor = typedArray.getColor(7, uncheckedColor);
        checkedColor = typedArray.getColor(5, checkedColor);
        strokeWidth = typedArray.getDimensionPixelOffset(1, dp2px(1));
        int thumbColor = typedArray.getColor(2, Color.WHITE);
        checked = typedArray.getBoolean(4, false);
        backgroundColor = typedArray.getColor(0, backgroundColor);
        animationEnabled = typedArray.getBoolean(6, true);
        tintEnabled = typedArray.getBoolean(3, true);
        typedArray.recycle();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);

        thumbState = new ThumbState();
        fromState = new ThumbState();
        toState = new ThumbState();

        // One animator serves press, release, settle and toggle transitions. It only produces a
        // factor from 0 to 1; the listeners decide what that factor means from animState.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.setRepeatCount(0);
        animator.addUpdateListener(updateListener);
        animator.addListener(animationListener);
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        // With tinting on, the thumb fill follows the animated color and its ring is drawn in
        // color 0, which is fully transparent. With tinting off, the ring uses a fixed opaque
        // color.
        if (tintEnabled) {
            thumbPaint.setColor(thumbState.color);
        }
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        // draw thumb stroke ring
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dp2px(1));
        trackPaint.setColor(tintEnabled ? 0 : 0xffdddddd);
        canvas.drawCircle(x, y, thumbRadius, trackPaint);
    }

    private void drawArcRect(Canvas canvas, float left, float top, float right, float bottom,
                             float startAngle, float sweepAngle, Paint paint) {
        // The float-coordinate overloads of drawArc and drawRoundRect only exist from Lollipop, so
        // older versions build a RectF on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, true, paint);
        } else {
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
        }
    }

    private void drawRoundRectCompat(Canvas canvas, float left, float top, float right, float bottom,
                                     float radius, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
        } else {
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
    }

    public void setCheckedAnimated(boolean animated) {
        changeChecked(animated, true);
    }

    public void setCheckedImmediately(boolean checked) {
        // cancel() on a ValueAnimator still fires onAnimationEnd, so the interrupted transition's
        // end handler runs before checked is overwritten below.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        this.checked = checked;
        if (checked) {
            setCheckedViewState(thumbState);
        } else {
            setUnCheckViewState(thumbState);
        }
        postInvalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw track
        trackPaint.setStrokeWidth(strokeWidth);
        // The track is drawn in two passes over the same rounded rectangle: a fill in
        // backgroundColor, then an outline in uncheckedColor.
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(backgroundColor);
        drawRoundRectCompat(canvas, left, top, right, bottom, radius, trackPaint);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(uncheckedColor);
        drawRoundRectCompat(canvas, left, top, right, bottom, radius, trackPaint);
        if (!tintEnabled) {
            // With tinting off, a ring of width strokeWidth plus ringWidth is drawn inset by half
            // the extra width, so it grows inward. For example, radius 28 and strokeWidth 2 in the
            // checked state give an inset of 14 and a stroke of 30.
            final float extraRingWidth = 0.5f * thumbState.ringWidth;
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setColor(thumbState.color);
            trackPaint.setStrokeWidth(strokeWidth + 2f * extraRingWidth);
            drawRoundRectCompat(canvas, left + extraRingWidth, top + extraRingWidth, right - extraRingWidth,
                    bottom - extraRingWidth, radius, trackPaint);

            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setStrokeWidth(1);
            // A left half-circle cap and a rectangle up to the thumb center together paint a
            // filled bar trailing behind the thumb.
            drawArcRect(canvas, left, top, left + radius * 2, top + radius * 2, 90f, 180f, trackPaint);
            canvas.drawRect(left + radius, top, thumbState.position, top + radius * 2, trackPaint);
        }

        drawThumb(canvas, thumbState.position, centerY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 120x60 view with strokeWidth 2 gives innerHeight 56, radius 28, thumbRadius
        // 26, a track from (2,2) to (118,58), uncheckedX 30, checkedX 90 and centerY 30.
        innerHeight = h - 2 * strokeWidth;
        radius = innerHeight * 0.5f;
        thumbRadius = radius - strokeWidth;
        left = strokeWidth;
        top = strokeWidth;
        right = w - strokeWidth;
        bottom = h - strokeWidth;

        centerX = (left + right) * 0.5f;
        centerY = (top + bottom) * 0.5f;
        uncheckedX = left + radius;
        checkedX = right - radius;
        // Every size change resets thumbState to the end that matches checked, which also applies
        // a checked value set before layout.
        if (isChecked()) {
            setCheckedViewState(thumbState);
        } else {
            setUnCheckViewState(thumbState);
        }
        // laidOut tells changeChecked that the geometry exists and that animations can run.
        laidOut = true;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Touches arriving during any animation other than the press animation are consumed and
        // ignored, so a new gesture cannot interrupt one in progress.
        if (animator.isRunning() && animState != ANIM_PRESS) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The press animation is scheduled 100 ms after the down, and a release within 200
                // ms still counts as a tap.
                pressed = true;
                lastDownTime = System.currentTimeMillis();
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 100);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float eventX = event.getX();
                // During the press animation, only the thumb position follows the finger, and the
                // animator's frames redraw it. Once dragging, the color also follows the position
                // and each move redraws.
                if (isPressAnimating()) {
                    // The position uses the finger x as a fraction of the whole view width,
                    // clamped to 0..1. With width 120, x 30 gives factor 0.25 and position 45.
                    float factor = eventX / (float) getWidth();
                    factor = Math.max(0f, Math.min(1f, factor));
                    thumbState.position = uncheckedX + factor * (checkedX - uncheckedX);
                } else if (isDragging()) {
                    float factor = eventX / (float) getWidth();
                    factor = Math.max(0f, Math.min(1f, factor));
                    thumbState.position = uncheckedX + factor * (checkedX - uncheckedX);
                    thumbState.color = (Integer) colorEvaluator.evaluate(factor, uncheckedColor, checkedColor);
                    postInvalidate();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancel returns a pressed or dragged thumb to the side that matches checked,
                // without changing checked.
                pressed = false;
                removeCallbacks(longPressRunnable);
                if (isPressAnimating() || isDragging()) {
                    startSettleAnimation();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                pressed = false;
                removeCallbacks(longPressRunnable);
                long duration = System.currentTimeMillis() - lastDownTime;
                if (duration <= 200) {
                    // It's a tap!
                    if (animState == ANIM_PRESS) {
                        // Cancelling a press animation fires onAnimationEnd, which moves animState
                        // to ANIM_PRESS_LOOP; toggle() then starts the toggle transition from
                        // there.
                        animator.cancel();
                    }
                    toggle();
                    break;
                }

                if (isDragging()) {
                    float eventX = event.getX();
                    float factor = eventX / (float) getWidth();
                    factor = Math.max(0f, Math.min(1f, factor));
                    boolean newCheck = false;
                    // A release past the middle of the view means checked: x 80 of 120 gives
                    // factor 0.67. A drag ending on the current side only settles back. A change
                    // is written to checked at once and animated by startToggleAnimation.
                    if (factor > 0.5f) {
                        newCheck = true;
                    }
                    if (newCheck == isChecked()) {
                        startSettleAnimation();
                    } else {
                        checked = newCheck;
                        startToggleAnimation();
                    }
                } else if (isPressAnimating()) {
                    startSettleAnimation();
                }
                break;
            }
        }

        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // An equal value only redraws. A different value goes through changeChecked with the
        // configured animation. There notify is false, but an animated toggle still notifies from
        // the end handler.
        if (checked == isChecked()) {
            postInvalidate();
            return;
        }
        changeChecked(animationEnabled, false);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Both click setters are final and discard the listener, so outside code can only react
     * through CheckedChangeListener.
     */
    @Override
    @Deprecated
    public final void setOnClickListener(OnClickListener l) {

    }

    @Override
    @Deprecated
    public final void setOnLongClickListener(OnLongClickListener l) {

    }

    @Override
    public void toggle() {
        // toggle always asks for animation, which changeChecked still gates on animationEnabled.
        setCheckedAnimated(true);
    }

    /**
     * {@link SwitchButton} 选中状态变化时的回调
     */
    public interface CheckedChangeListener {
        /**
         * Called when the checked state of a {@link SwitchButton} has changed.
         *
         * @param buttonView The SwitchButton view whose state has changed.
         * @param isChecked  The new checked state of switchButton.
         */
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }

    /**
     * Flips checked; need asks for an animated change and notify asks for a listener call. A
     * disabled view ignores the call, and a request made while the animator is running is dropped.
     */
    private void changeChecked(boolean need, boolean notify) {
        //没激活不让点击
        if (!isEnabled()) return;
        //没加载界面时，直接改变状态
        if (!laidOut) {
            // Before layout there is no geometry, so only the flag flips; onSizeChanged places the
            // thumb later.
            checked = !checked;
            if (notify) {
                notifyCheckedChanged();
            }
            return;
        }
        //动画没结束，直接返回
        if (animator.isRunning()) {
            return;
        }
        //需要加载动画，则 执行动画
        if (animationEnabled && need) {
            // In the animated path checked is not flipped yet. isChecked keeps reporting the old
            // value until ANIM_TOGGLE ends, and toState is the opposite end.
            animState = ANIM_TOGGLE;
            fromState.copyFrom(thumbState);
            if (isChecked()) {
                setUnCheckViewState(toState);
            } else {
                setCheckedViewState(toState);
            }
            animator.start();
        } else {
            checked = !checked;
            if (isChecked()) {
                setCheckedViewState(thumbState);
            } else {
                setUnCheckViewState(thumbState);
            }
            postInvalidate();
            if (notify) {
                notifyCheckedChanged();
            }
        }
    }

    /**
     * Snapshot of the thumb's drawing values; copyFrom lets fromState freeze the starting point
     * while thumbState changes.
     */
    private static class ThumbState {
        float position;
        int color;
        float ringWidth;

        ThumbState() {
        }

        private void copyFrom(ThumbState source) {
            if (source == null) return;
            this.position = source.position;
            this.color = source.color;
            this.ringWidth = source.ringWidth;
        }
    }

    // ---------------- animation -----------------

    private static final int ANIM_NONE = 0;
    /**
     * ANIM_PRESS ends in ANIM_PRESS_LOOP, the dragging state, in which the animator is idle.
     * ANIM_RELEASE, ANIM_SETTLE and ANIM_TOGGLE end in ANIM_NONE, and only the last two notify.
     */
    private static final int ANIM_PRESS = 1;
    private static final int ANIM_PRESS_LOOP = 2;
    private static final int ANIM_RELEASE = 3;
    private static final int ANIM_SETTLE = 4;
    private static final int ANIM_TOGGLE = 5;

    private ValueAnimator animator;
    private int animState = ANIM_NONE;

    private ThumbState fromState;
    private ThumbState toState;
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * 动画状态控制
     */
    private boolean isInAnimation() {
        // This includes ANIM_PRESS_LOOP, so a drag counts as animating even though the animator is
        // idle.
        return animState != ANIM_NONE;
    }

    private boolean isPressAnimating() {
        return animState == ANIM_PRESS || animState == ANIM_RELEASE;
    }

    private boolean isDragging() {
        return animState == ANIM_PRESS_LOOP;
    }

    /**
     * 设置状态
     */
    private void setCheckedViewState(ThumbState thumbState) {
        if (thumbState == null) {
            return;
        }
        // The checked end puts the thumb at checkedX with ringWidth equal to radius; the unchecked
        // end uses uncheckedX and ringWidth 0.
        thumbState.ringWidth = radius;
        thumbState.color = checkedColor;
        thumbState.position = checkedX;
    }

    private void setUnCheckViewState(ThumbState thumbState) {
        if (thumbState == null) {
            return;
        }
        thumbState.ringWidth = 0f;
        thumbState.color = uncheckedColor;
        thumbState.position = uncheckedX;
    }

    /**
     * 启动动画
     */
    private void startPressAnimation() {
        // These guards drop the press if any state is active or the finger is already up.
        if (isInAnimation()) {
            return;
        }
        if (!pressed) {
            return;
        }
        if (animator.isRunning()) {
            animator.cancel();
        }
        animState = ANIM_PRESS;
        fromState.copyFrom(thumbState);
        toState.copyFrom(thumbState);
        // The press keeps the thumb in place and animates only color and ring width. When
        // unchecked, it moves toward a full ring in the unchecked color; when checked, toward the
        // checked color with the ring unchanged.
        if (isChecked()) {
            toState.color = checkedColor;
            toState.position = checkedX;
        } else {
            toState.color = uncheckedColor;
            toState.position = uncheckedX;
            toState.ringWidth = radius;
        }
        animator.start();
    }

    private void startSettleAnimation() {
        // Only a pressed or dragging thumb is settled. It animates back to the end that matches
        // the unchanged checked value under ANIM_RELEASE, so no listener call follows.
        if (isDragging() || isPressAnimating()) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animState = ANIM_RELEASE;
            fromState.copyFrom(thumbState);
            if (isChecked()) {
                setCheckedViewState(toState);
            } else {
                setUnCheckViewState(toState);
            }
            animator.start();
        }
    }

    private void startToggleAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }
        // Used after a drag has already set checked; it runs under ANIM_SETTLE, whose end handler
        // notifies the listener.
        animState = ANIM_SETTLE;
        fromState.copyFrom(thumbState);
        if (isChecked()) {
            setCheckedViewState(toState);
        } else {
            setUnCheckViewState(toState);
        }
        animator.start();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = (float) animation.getAnimatedValue();
            switch (animState) {
                case ANIM_PRESS: {
                    // Press frames interpolate only ring width and color, so finger moves can set
                    // the position freely in the meantime.
                    thumbState.ringWidth = fromState.ringWidth +
                            factor * (toState.ringWidth - fromState.ringWidth);
                    thumbState.color = (Integer) colorEvaluator.evaluate(factor, fromState.color, toState.color);
                    break;
                }
                case ANIM_RELEASE: {
                    thumbState.ringWidth = fromState.ringWidth +
                            factor * (toState.ringWidth - fromState.ringWidth);
                    thumbState.position = fromState.position +
                            factor * (toState.position - fromState.position);
                    thumbState.color = (Integer) colorEvaluator.evaluate(factor, fromState.color, toState.color);
                    break;
                }
                case ANIM_SETTLE: {
                    thumbState.ringWidth = fromState.ringWidth +
                            factor * (toState.ringWidth - fromState.ringWidth);
                    thumbState.position = fromState.position +
                            factor * (toState.position - fromState.position);
                    thumbState.color = (Integer) colorEvaluator.evaluate(factor, fromState.color, toState.color);
                    break;
                }
                case ANIM_TOGGLE: {
                    // Toggle frames move only the position and derive the rest from it. At
                    // position 60 between 30 and 90, ff is 0.5, which gives half the ring width
                    // and a color halfway between the two.
                    thumbState.position = fromState.position + factor * (toState.position - fromState.position);
                    float ff = (thumbState.position - uncheckedX) / (checkedX - uncheckedX);
                    thumbState.color = (Integer) colorEvaluator.evaluate(ff, uncheckedColor, checkedColor);
                    thumbState.ringWidth = ff * radius;
                    break;
                }
                default:
                    break;
            }
            postInvalidate();
        }
    };

    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            switch (animState) {
                case ANIM_PRESS: {
                    animState = ANIM_PRESS_LOOP;
                    thumbState.ringWidth = radius;
                    postInvalidate();
                    break;
                }
                case ANIM_RELEASE: {
                    animState = ANIM_NONE;
                    postInvalidate();
                    break;
                }
                case ANIM_SETTLE: {
                    animState = ANIM_NONE;
                    postInvalidate();
                    notifyCheckedChanged();
                    break;
                }
                case ANIM_TOGGLE: {
                    // The flip requested by changeChecked is committed only here, when the thumb
                    // has reached the other end or the animator was cancelled.
                    checked = !checked;

                    animState = ANIM_NONE;
                    postInvalidate();
                    notifyCheckedChanged();
                    break;
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private boolean pressed = false;
    private boolean laidOut = false;
    /**
     * Runs 100 ms after a down unless an up or cancel removed it first, and starts the press
     * animation only when no state is active.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isInAnimation()) {
                startPressAnimation();
            }
        }
    };

}
