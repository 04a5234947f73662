/*
 * Shows a swipe-up hint overlay whose hand image loops a rise-and-fade animation until the user
 * touches it. show installs a touch listener that feeds a GestureDetector and posts message 1 with
 * a 400 ms delay. Each message resets the hand's alpha and starts one animation cycle, and each
 * end that was not cancelled posts the next message 400 ms later. A single tap, a double-tap
 * release or an upward fling calls dismiss, which runs hide and then notifies the DismissListener;
 * hide removes the view, cancels the animator and drops pending messages, which stops the loop.
 */
package com.renvozo.meipaimv.community.mediadetail.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;

/**
 * 视频详情页的上滑提示框
 */
class SlideUpHint {

    private final View rootView;
    private final View handView;
    private final DismissListener dismissListener;
    private AnimatorSet animatorSet;
    /**
     * Set by onAnimationCancel and never reset, so once hide has cancelled the set, no later end
     * callback can restart the loop.
     */
    private boolean cancelled;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // The previous cycle ends faded to 0, so alpha goes back to 1 before the next
                // cycle starts.
                handView.setAlpha(1f);
                startAnimation();
            }
        }
    };

    SlideUpHint(@NonNull View rootView, @NonNull DismissListener dismissListener) {
        this.rootView = rootView;
        this.handView = rootView.findViewById(R.id.iv_media_detail_slide_up_hand);
        this.dismissListener = dismissListener;
    }

    private void startAnimation() {
        // The hand travels from 37 dp below its layout position to 20 dp above it, slowing as it
        // goes.
        int fromY = DensityUtils.dip2px(37);
        int toY = -DensityUtils.dip2px(20);
        ObjectAnimator handAudioTipsY = ObjectAnimator.ofFloat(handView, "translationY", fromY, toY);
        handAudioTipsY.setInterpolator(new DecelerateInterpolator());
        handAudioTipsY.setDuration(1000);

        ObjectAnimator handAudioTipsA = ObjectAnimator.ofFloat(handView, "alpha", 1.0f, 0.f);
        handAudioTipsA.setStartDelay(600);
        handAudioTipsA.setDuration(400);

        animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration gives both child animators 1000 ms; the fade keeps its 600 ms
        // start delay.
        animatorSet.setDuration(1000);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after onAnimationCancel as well, so this check
                // stops a cancelled set from posting another cycle.
                if (!cancelled) {
                    Message msg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg, 400);
                }
            }
        });
        animatorSet.playTogether(handAudioTipsY, handAudioTipsA);
        animatorSet.start();
    }

    private void dismiss() {
        hide();
        dismissListener.onDismissed();
    }

    public void show() {
        final GestureDetector gestureDetector = new GestureDetector(this.rootView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets the detector keep tracking the gesture,
                // which it needs in order to report flings and taps.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Screen y grows downward, so a positive difference means an upward swipe. A fling
                // from y 800 to y 500 gives 300 and dismisses; downward flings are ignored.
                if (e1.getY() - e2.getY() > 0) {
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dismiss();
                return true;
            }
        });

        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consuming every event keeps touches from reaching the views under the overlay.
                return true;
            }
        });
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 400);
    }

    public void hide() {
        if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        handView.clearAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    interface DismissListener {
        void onDismissed();
    }
}
