/*
 * Shows camera focus feedback. As the focus callback, it stores the focus area, sets the paint
 * color for focusing, success or failure, and drives two alpha animators whose updates redraw the
 * view. While focusing, the circles pulse; on success, failure or cancel they fade out once.
 * onDraw draws an outer and an inner circle centered on the stored area.
 */
package com.renvozo.library.account.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.account.R;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;

public class AccountSdkFocusView extends View implements MTCameraFocusManager.FocusCallback {

    private static final String TAG = AccountSdkFocusView.class.getSimpleName();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The show animator pulses alpha between 0 and 255 without end, reversing every 300 ms until
     * canceled. The hide animator fades once from 255 to 0.
     */
    private ValueAnimator showAnimator = ValueAnimator.ofInt(0, 255);
    private ValueAnimator hideAnimator = ValueAnimator.ofInt(255, 0);

    private Rect focusRect = new Rect();

    public AccountSdkFocusView(Context context) {
        this(context, null);
        initAnimators();
    }

    public AccountSdkFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAnimators();
    }

    public AccountSdkFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimators();
    }

    private void initAnimators() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        showAnimator.setRepeatCount(ValueAnimator.INFINITE);
        showAnimator.setRepeatMode(ValueAnimator.REVERSE);
        showAnimator.setDuration(300);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                paint.setAlpha(value);
                invalidate();
            }
        });

        hideAnimator.setDuration(300);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                paint.setAlpha(value);
                invalidate();
            }
        });
    }

    /**
     * Fades out in the current color without moving the circles.
     */
    @Override
    public void onFocusCanceled() {
        showAnimator.cancel();
        hideAnimator.start();
    }

    /**
     * 焦点已经准备就绪，可以执行对焦行为了
     *
     * @param focusRect 焦点区域
     */
    @Override
    public void onFocusStart(@NonNull Rect focusRect) {
        this.focusRect.set(focusRect);
        //开始对焦
        paint.setColor(getResources().getColor(R.color.account_camera_focus_ing));
        // Each start cancels the other animator first, so only one of them writes the paint's
        // alpha at a time.
        hideAnimator.cancel();
        showAnimator.start();
    }

    /**
     * 对焦成功
     *
     * @param focusRect 新的焦点区域
     */
    @Override
    public void onFocusSuccess(@NonNull Rect focusRect) {
        this.focusRect.set(focusRect);
        paint.setColor(getResources().getColor(R.color.account_camera_focus_success));
        showAnimator.cancel();
        hideAnimator.start();
    }

    /**
     * The area is not updated here, so the fading circles stay where the last start or success
     * placed them.
     */
    @Override
    public void onFocusFailed(@NonNull Rect focusRect) {
        //对焦失败
        paint.setColor(getResources().getColor(R.color.account_camera_focus_fail));
        showAnimator.cancel();
        hideAnimator.start();
    }

    /**
     * Nothing is drawn before the first focus area arrives, since the rectangle starts empty. The
     * outer radius is half the area's width and the inner radius a third of that, using integer
     * division; for example, a width of 200 gives radii 100 and 33.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!focusRect.isEmpty()) {
            int fourthWidth = focusRect.width() / 2;
            int centerX = focusRect.centerX();
            int centerY = focusRect.centerY();
            canvas.drawCircle(centerX, centerY, fourthWidth, paint);
            canvas.drawCircle(centerX, centerY, fourthWidth / 3, paint);
        }
    }
}
