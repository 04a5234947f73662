/*
 * A buffering indicator that repeats a pulse animation while loading and hides itself once loading
 * stops. onShow sets the loading flag and starts pulse. Each pulse's end action starts another
 * pulse while the flag holds and sets the view GONE otherwise. onHide and cancel only clear the
 * flag, so the view disappears when the current 800 ms pulse ends.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.renvozo.meipaimv.community.feedline.media.listener.BufferViewListener;
import com.renvozo.meipaimv.widget.animation.CubicBezierInterpolator;

/**
 * 控制视频BufferView的显示
 *
 * onShow后循环播放动画，直到调用onHide或cancel后在当前一轮结束时隐藏
 */
public class VideoBufferAnimView extends View implements BufferViewListener {
    private Interpolator interpolator;

    private boolean loading = false;

    public VideoBufferAnimView(Context context) {
        super(context);
        interpolator = new CubicBezierInterpolator(0.25f, 1f, 0.25f, 1f);
    }

    public VideoBufferAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpolator = new CubicBezierInterpolator(0.25f, 1f, 0.25f, 1f);
    }

    public VideoBufferAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interpolator = new CubicBezierInterpolator(0.25f, 1f, 0.25f, 1f);
    }



    /**
     * Each pulse starts again from full opacity and zero width and animates to transparent at full
     * width.
     */
    private void pulse() {
        setAlpha(1f);
        setScaleX(0f);
        animate().setInterpolator(interpolator).setDuration(800).alpha(0).scaleX(1)
                .withEndAction(endAction).start();
    }

    private Runnable endAction = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                pulse();
            } else {
                setVisibility(GONE);
            }
        }
    };


    private void clearLoadingFlag() {
            loading = false;

    }

    @Override
    @MainThread
    public void onShow() {
        // A repeat call while loading does nothing, so only one pulse chain runs.
        if (!loading) {
            loading = true;
            setVisibility(VISIBLE);
            pulse();
        }
    }


    @Override
    @MainThread
    public void onHide() {
        clearLoadingFlag();
    }

    public void cancel() {
        clearLoadingFlag();
    }
}
