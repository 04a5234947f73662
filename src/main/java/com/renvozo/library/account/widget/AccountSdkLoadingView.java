/*
 * Draws a spinner of six arcs, an A and a B arc in each of three colours, on one circle inset from
 * the view bounds. Each arc is a pair of angles. An end animator sweeps the head from -90 to 270
 * degrees, and after a short trail a start animator moves the tail over the same range, so the arc
 * grows and then shrinks away. One AnimatorSet staggers the colours and the B rounds, and a
 * listener resets the angles and restarts the set when it ends. Animators only write fields;
 * onDraw keeps invalidating while running, so every frame reads the current angles.
 */
package com.renvozo.library.account.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renvozo.library.util.display.DensityUtils;

public class AccountSdkLoadingView extends View {
    private Paint pinkPaint;
    private Paint purplePaint;
    private Paint cyanPaint;

    /**
     * Angles are in canvas degrees: -90 is the top and values grow clockwise. Each arc is drawn
     * from its Start angle with a sweep of |End - Start|, so equal angles give zero sweep.
     */
    private float pinkStartA, pinkEndA, pinkStartB, pinkEndB;
    private float purpleStartA, purpleEndA, purpleStartB, purpleEndB;
    private float cyanStartA, cyanEndA, cyanStartB, cyanEndB;

    /**
     * Set by start and cleared by stop. While true, onDraw requests another frame, and start does
     * nothing, so the loop listener is never added twice.
     */
    private boolean running = false;

    /**
     * 绘制弧线的区域
     */
    private RectF arcBounds = new RectF();
    /**
     * 设置默认偏移值
     */
    private int inset = 12;

    /**
     * The lead-ins change no angle; they are 40 and 80 ms waits that hold purple and pink behind
     * cyan.
     */
    private ValueAnimator purpleLeadIn;
    private ValueAnimator pinkLeadIn;

    private ValueAnimator pinkEndAnimatorA;
    /**
     * Trail animators only wait, 120 ms here (160 ms for cyan B), so a tail starts moving only
     * after its head has moved ahead.
     */
    private ValueAnimator pinkTrailA;
    private ValueAnimator pinkStartAnimatorA;

    private ValueAnimator pinkEndAnimatorB;
    private ValueAnimator pinkTrailB;
    private ValueAnimator pinkStartAnimatorB;

    private ValueAnimator purpleEndAnimatorA;
    private ValueAnimator purpleTrailA;
    private ValueAnimator purpleStartAnimatorA;

    private ValueAnimator purpleEndAnimatorB;
    private ValueAnimator purpleTrailB;
    private ValueAnimator purpleStartAnimatorB;

    private ValueAnimator cyanEndAnimatorA;
    private ValueAnimator cyanTrailA;
    private ValueAnimator cyanStartAnimatorA;

    private ValueAnimator cyanEndAnimatorB;
    private ValueAnimator cyanTrailB;
    private ValueAnimator cyanStartAnimatorB;

    /**
     * Timeline after the start delay: the end animators begin at 0 ms for cyan, 40 for purple and
     * 80 for pink. Each B round begins when that colour's A end animator finishes, 400 ms later.
     * The last to finish is pink start B, running from 600 to 1080 ms, so the set ends at 1080 ms.
     */
    private AnimatorSet animatorSet;

    /**
     * Attached in start and removed in stop; while attached, it restarts the set from reset angles
     * each time it ends.
     */
    private Animator.AnimatorListener loopListener;

    public AccountSdkLoadingView(Context context) {
        super(context);
        init(context);
    }

    public AccountSdkLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountSdkLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inset = DensityUtils.dip2px(context, 4f);
        resetAngles();

        // prepare pink animators
        initPinkAnimatorsA();
        initPinkAnimatorsB();

        // prepare purple animators
        initPurpleAnimatorsA();
        initPurpleAnimatorsB();

        // prepare cyan animators
        initCyanAnimatorsA();
        initCyanAnimatorsB();

        // prepare the lead ins
        purpleLeadIn = new ValueAnimator();
        purpleLeadIn.setFloatValues(0, 1);
        purpleLeadIn.setDuration(40);
        pinkLeadIn = new ValueAnimator();
        pinkLeadIn.setFloatValues(0, 1);
        pinkLeadIn.setDuration(80);

        // perform all the animations
        animatorSet = new AnimatorSet();
        // The delay applies on every start, so each loop opens with a 320 ms pause at the reset
        // angles.
        animatorSet.setStartDelay(320);

        // Cyan has no lead-in, so it moves first. The two lead-ins start with it and only gate the
        // purple and pink rounds below.
        animatorSet.play(cyanEndAnimatorA)
            .with(cyanTrailA)
            .with(purpleLeadIn)
            .with(pinkLeadIn);

        animatorSet.play(cyanStartAnimatorA)
            .after(cyanTrailA);

        animatorSet.play(purpleEndAnimatorA)
            .with(purpleTrailA)
            .after(purpleLeadIn);

        animatorSet.play(purpleStartAnimatorA)
            .after(purpleTrailA);

        animatorSet.play(pinkEndAnimatorA)
            .with(pinkTrailA)
            .after(pinkLeadIn);

        animatorSet.play(pinkStartAnimatorA)
            .after(pinkTrailA);

        // second round of each color follows the first one
        animatorSet.play(cyanEndAnimatorB)
            .with(cyanTrailB)
            .after(cyanEndAnimatorA);

        animatorSet.play(cyanStartAnimatorB)
            .after(cyanTrailB);

        animatorSet.play(purpleEndAnimatorB)
            .with(purpleTrailB)
            .after(purpleEndAnimatorA);

        animatorSet.play(purpleStartAnimatorB)
            .after(purpleTrailB);

        animatorSet.play(pinkEndAnimatorB)
            .with(pinkTrailB)
            .after(pinkEndAnimatorA);

        animatorSet.play(pinkStartAnimatorB)
            .after(pinkTrailB);

        loopListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The reset is needed because each animator writes its field only while it runs.
                // Without it, an end angle restarting at -90 while its start angle still holds 270
                // would give a sweep of |-90 - 270| = 360, a full ring.
                resetAngles();
                animatorSet.start();
            }
        };
    }

    private void resetAngles() {
        cyanStartA = -90;
        cyanEndA = -90;
        cyanStartB = -90;
        cyanEndB = -90;
        purpleStartA = -90;
        purpleEndA = -90;
        purpleStartB = -90;
        purpleEndB = -90;
        pinkStartA = -90;
        pinkEndA = -90;
        pinkStartB = -90;
        pinkEndB = -90;
    }

    /**
     * 初始化粉色动画A
     */
    private void initPinkAnimatorsA() {
        pinkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinkPaint.setStrokeCap(Paint.Cap.ROUND);
        pinkPaint.setColor(Color.parseColor("#F84990"));
        // The stroke width is 12 raw pixels, not density-scaled like inset. This paint is shared
        // by both pink arcs.
        pinkPaint.setStrokeWidth(12);
        pinkPaint.setStyle(Paint.Style.STROKE);
        pinkEndAnimatorA = new ValueAnimator();
        pinkEndAnimatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkEndAnimatorA.setDuration(400);
        // Example: when this end value reaches 90 while pinkStartA is still -90, onDraw sweeps 180
        // degrees clockwise from top to bottom. Once both reach 270, the sweep is 0.
        pinkEndAnimatorA.setObjectValues(-90f, 270f);
        pinkEndAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener only stores the value; repainting comes from onDraw's own
                // invalidate loop.
                pinkEndA = (float) animation.getAnimatedValue();
            }
        });
        pinkTrailA = new ValueAnimator();
        pinkTrailA.setFloatValues(0, 1);
        pinkTrailA.setDuration(120);
        pinkStartAnimatorA = new ValueAnimator();
        pinkStartAnimatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkStartAnimatorA.setDuration(480);
        pinkStartAnimatorA.setObjectValues(-90f, 270f);
        pinkStartAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkStartA = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化粉色动画B
     */
    private void initPinkAnimatorsB() {

        pinkEndAnimatorB = new ValueAnimator();
        pinkEndAnimatorB.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkEndAnimatorB.setDuration(400);
        pinkEndAnimatorB.setObjectValues(-90f, 270f);
        pinkEndAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkEndB = (float) animation.getAnimatedValue();
            }
        });
        pinkTrailB = new ValueAnimator();
        pinkTrailB.setFloatValues(0, 1);
        pinkTrailB.setDuration(120);
        pinkStartAnimatorB = new ValueAnimator();
        pinkStartAnimatorB.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkStartAnimatorB.setDuration(480);
        pinkStartAnimatorB.setObjectValues(-90f, 270f);
        pinkStartAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkStartB = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化紫色动画A
     */
    private void initPurpleAnimatorsA() {
        purplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        purplePaint.setStrokeCap(Paint.Cap.ROUND);
        purplePaint.setColor(Color.parseColor("#784FFF"));
        purplePaint.setStrokeWidth(12);
        purplePaint.setStyle(Paint.Style.STROKE);
        purpleEndAnimatorA = new ValueAnimator();
        purpleEndAnimatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleEndAnimatorA.setDuration(400);
        purpleEndAnimatorA.setObjectValues(-90f, 270f);
        purpleEndAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleEndA = (float) animation.getAnimatedValue();
            }
        });
        purpleTrailA = new ValueAnimator();
        purpleTrailA.setFloatValues(0, 1);
        purpleTrailA.setDuration(120);
        purpleStartAnimatorA = new ValueAnimator();
        purpleStartAnimatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleStartAnimatorA.setDuration(480);
        purpleStartAnimatorA.setObjectValues(-90f, 270f);
        purpleStartAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleStartA = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化紫色动画B
     */
    private void initPurpleAnimatorsB() {
        purpleEndAnimatorB = new ValueAnimator();
        purpleEndAnimatorB.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleEndAnimatorB.setDuration(400);
        purpleEndAnimatorB.setObjectValues(-90f, 270f);
        purpleEndAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleEndB = (float) animation.getAnimatedValue();
            }
        });
        purpleTrailB = new ValueAnimator();
        purpleTrailB.setFloatValues(0, 1);
        purpleTrailB.setDuration(120);
        purpleStartAnimatorB = new ValueAnimator();
        purpleStartAnimatorB.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleStartAnimatorB.setDuration(480);
        purpleStartAnimatorB.setObjectValues(-90f, 270f);
        purpleStartAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleStartB = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化青色动画A
     */
    private void initCyanAnimatorsA() {

        cyanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cyanPaint.setStrokeCap(Paint.Cap.ROUND);
        cyanPaint.setColor(Color.parseColor("#02C0F7"));
        cyanPaint.setStrokeWidth(12);
        cyanPaint.setStyle(Paint.Style.STROKE);
        cyanEndAnimatorA = new ValueAnimator();
        cyanEndAnimatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        cyanEndAnimatorA.setDuration(400);
        cyanEndAnimatorA.setObjectValues(-90f, 270f);
        cyanEndAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cyanEndA = (float) animation.getAnimatedValue();
            }
        });
        cyanTrailA = new ValueAnimator();
        cyanTrailA.setFloatValues(0, 1);
        cyanTrailA.setDuration(120);
        cyanStartAnimatorA = new ValueAnimator();
        cyanStartAnimatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        // Cyan's tails run 440 ms instead of 480, so with its 160 ms B trail, cyan finishes at
        // 1000 ms, ahead of purple and pink.
        cyanStartAnimatorA.setDuration(440);
        cyanStartAnimatorA.setObjectValues(-90f, 270f);
        cyanStartAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cyanStartA = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化青色动画B
     */
    private void initCyanAnimatorsB() {

        cyanEndAnimatorB = new ValueAnimator();
        cyanEndAnimatorB.setInterpolator(new AccelerateDecelerateInterpolator());
        cyanEndAnimatorB.setDuration(400);
        cyanEndAnimatorB.setObjectValues(-90f, 270f);
        cyanEndAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cyanEndB = (float) animation.getAnimatedValue();
            }
        });
        cyanTrailB = new ValueAnimator();
        cyanTrailB.setFloatValues(0, 1);
        cyanTrailB.setDuration(160);
        cyanStartAnimatorB = new ValueAnimator();
        cyanStartAnimatorB.setInterpolator(new AccelerateDecelerateInterpolator());
        cyanStartAnimatorB.setDuration(440);
        cyanStartAnimatorB.setObjectValues(-90f, 270f);
        cyanStartAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cyanStartB = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * removeAllListeners removes Animator listeners only. The update listeners that write the
     * angles stay attached, so the animators still work after a later start.
     */
    private void clearPinkListeners() {
        if (pinkEndAnimatorA != null) {
            pinkEndAnimatorA.removeAllListeners();
        }

        if (pinkStartAnimatorA != null) {
            pinkStartAnimatorA.removeAllListeners();
        }

        if (pinkEndAnimatorB != null) {
            pinkEndAnimatorB.removeAllListeners();
        }

        if (pinkStartAnimatorB != null) {
            pinkStartAnimatorB.removeAllListeners();
        }
    }

    private void clearPurpleListeners() {
        if (purpleEndAnimatorA != null) {
            purpleEndAnimatorA.removeAllListeners();
        }

        if (purpleStartAnimatorA != null) {
            purpleStartAnimatorA.removeAllListeners();
        }

        if (purpleEndAnimatorB != null) {
            purpleEndAnimatorB.removeAllListeners();
        }

        if (purpleStartAnimatorB != null) {
            purpleStartAnimatorB.removeAllListeners();
        }
    }

    private void clearCyanListeners() {
        if (cyanEndAnimatorA != null) {
            cyanEndAnimatorA.removeAllListeners();
        }
        if (cyanStartAnimatorA != null) {
            cyanStartAnimatorA.removeAllListeners();
        }

        if (cyanEndAnimatorB != null) {
            cyanEndAnimatorB.removeAllListeners();
        }
        if (cyanStartAnimatorB != null) {
            cyanStartAnimatorB.removeAllListeners();
        }
    }

    /**
     * 启动loading
     */
    public void start() {
        if (!running) {
            running = true;
            invalidate();
            if (animatorSet != null) {
                // Added on every start because stop removes all listeners from the set.
                animatorSet.addListener(loopListener);
                animatorSet.start();
            }
        }
    }

    /**
     * 停止loading
     */
    public void stop() {
        resetAngles();
        // Clearing running ends onDraw's repaint loop after its next frame.
        running = false;

        try {
            clearPinkListeners();
            clearPurpleListeners();
            clearCyanListeners();
            if (animatorSet != null) {
                // Listeners are removed before cancel because cancel reports the end of the set to
                // its listeners. Otherwise loopListener would reset the angles and start the set
                // again.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arcs draw in a fixed order, A before B and pink, purple, cyan within each, so later
        // arcs paint over earlier ones where they overlap.
        canvas.drawArc(arcBounds, pinkStartA, Math.abs(pinkEndA - pinkStartA), false, pinkPaint);
        canvas.drawArc(arcBounds, purpleStartA, Math.abs(purpleEndA - purpleStartA), false, purplePaint);
        canvas.drawArc(arcBounds, cyanStartA, Math.abs(cyanEndA - cyanStartA), false, cyanPaint);

        canvas.drawArc(arcBounds, pinkStartB, Math.abs(pinkEndB - pinkStartB), false, pinkPaint);
        canvas.drawArc(arcBounds, purpleStartB, Math.abs(purpleEndB - purpleStartB), false, purplePaint);
        canvas.drawArc(arcBounds, cyanStartB, Math.abs(cyanEndB - cyanStartB), false, cyanPaint);

        // Invalidating from onDraw schedules the next frame. This is what makes the animators'
        // field changes visible, since no update listener invalidates.
        if (running) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are recomputed on every size change; before the first one the RectF is all zero.
        arcBounds.set(inset, inset, w - inset, h - inset);
    }
}
