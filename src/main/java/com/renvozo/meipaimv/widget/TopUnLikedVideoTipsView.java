/*
 * A tip banner that fades in when made visible and fades out by itself after two seconds. The
 * overridden setVisibility drives it: VISIBLE shows the view, queues a delayed message on
 * hideHandler and starts a 500 ms fade-in. Any other value cancels pending hides and fades out.
 * hideWithFade sets GONE through super.setVisibility, both when the fade ends and from a 500 ms
 * fallback, so it never calls the override again.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.renvozo.meipaimv.R;

/**
 * 取消点赞后的提示
 */
public class TopUnLikedVideoTipsView extends FrameLayout{

    /**
     * Any message, such as the one scheduleHide sends, starts the fade-out. Because it is created
     * without a Looper, the handler uses the constructing thread's.
     */
    private Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            hideWithFade();
        }
    };

    public TopUnLikedVideoTipsView(final Context context) {
        this(context, null);
    }

    public TopUnLikedVideoTipsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The layout itself draws nothing, but its inflated children still draw.
        setWillNotDraw(true);
        // eat the touch
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        View.inflate(context, R.layout.top_unliked_video_tips_view, this);
    }

    private void showWithFade() {
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        Animation alphaAnim = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnim);
        this.startAnimation(animationSet);
    }

    private void hideWithFade() {
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        Animation alphaAnim = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnim);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                TopUnLikedVideoTipsView.super.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });


        this.startAnimation(animationSet);
        // Clears the scheduled hide message before posting the fallback, which sets GONE after 500
        // ms even if the animation listener does not run.
        cancelHide();
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearAnimation();
                TopUnLikedVideoTipsView.super.setVisibility(GONE);
            }
        }, 500);
    }

    private void scheduleHide() {
        cancelHide();

        hideHandler.sendEmptyMessageDelayed(0, 2000);
    }

    public void cancelHide() {
        // A null token removes every pending message and runnable, including hideWithFade's
        // fallback.
        hideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVisibility(final int visibility) {
        clearAnimation();

        if (visibility == VISIBLE) {
            super.setVisibility(VISIBLE);
            scheduleHide();
            showWithFade();
        } else {
            cancelHide();
            hideWithFade();
        }
    }

}
