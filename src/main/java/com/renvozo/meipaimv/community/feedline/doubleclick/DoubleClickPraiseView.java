/*
 * An ImageView that shows the double-tap heart. showIn attaches it to a container with layout
 * params matching the container's type, plays a view animation, and after the animation's duration
 * clears the image and removes the view. The doingAnimation flag makes a second showIn on the same
 * instance a no-op while a run is in progress. A Handler created at construction runs the delayed
 * cleanup.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.glide.GlideHelper;

/**
 * 双击点赞时，崩出的心形图片
 */
public class DoubleClickPraiseView extends ImageView {
    private boolean doingAnimation = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the view must be
     * constructed on a thread that has one.
     */
    private Handler handler;
    private int animationRes;

    public DoubleClickPraiseView(Context context) {
        super(context);
        handler = new Handler();
        animationRes = R.anim.anim_scale_and_alpha;
    }

    public DoubleClickPraiseView(Context context,int animRes) {
        super(context);
        handler = new Handler();
        animationRes = animRes;
    }

    /**
     * 在容器中播放双击点赞动画，动画结束后移除自身。
     * @param container 显示动画的容器
     */
    public void showIn(final ViewGroup container){
        if(isDoingAnimation()){
            return;
        }
        if(container == null){
            return;
        }

        // Drops any pending cleanup from an earlier run, then detaches from an old parent with
        // removeViewInLayout, which does not request a layout pass.
        handler.removeCallbacksAndMessages(null);
        if(getParent() != null){
            ((ViewGroup)getParent()).removeViewInLayout(this);
        }

        setDoingAnimation(true);

        //加载心形图片
        GlideHelper.setPlaceholderResource(this, R.drawable.media_detail2_praise_double_click_ic);


        // Only FrameLayout, RelativeLayout and ConstraintLayout containers get the view added. For
        // other container types the flag is still set and cleared after the delay.
        if(container instanceof FrameLayout){
            FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;

            container.addView(this, params);
        }else if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            container.addView(this, params);
        }else if(container instanceof ConstraintLayout){
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // All four edges are constrained to the container's own id, which centres the
            // full-width heart vertically.
            params.topToTop = container.getId();
            params.bottomToBottom = container.getId();
            params.leftToLeft = container.getId();
            params.rightToRight = container.getId();

            container.addView(this, params);
        }
        Animation animation = AnimationUtils.loadAnimation(MeiPaiApplication.getContext(), animationRes);
        // The cleanup delay comes from the animation resource; if it declares 600 ms, removal is
        // posted 600 ms after the animation starts.
        long duration = animation.getDuration();
        startAnimation(animation);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDoingAnimation(false);
                setImageDrawable(null);
                // Removes the view from the container captured in showIn, not from whatever
                // getParent returns at that time.
                container.removeViewInLayout(DoubleClickPraiseView.this);
            }
        }, duration);
    }


    public boolean isDoingAnimation(){
        return doingAnimation;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setDoingAnimation(boolean doingAnimation){
        this.doingAnimation = doingAnimation;
    }

}
