package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;

/**
 * Flashes the background of the reply the thread was opened on, fading back to clear.
 */
public class HighlightCommentItem implements CommentItemListener {
    private static final int HIGHLIGHT_COLOR = 0x3326C5FF;
    private static final long HIGHLIGHT_DURATION = 1500;

    private final View itemView;
    private ValueAnimator animator;

    public HighlightCommentItem(View itemView) {
        this.itemView = itemView;
    }

    public void startHighlight() {
        reset();
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), HIGHLIGHT_COLOR, 0);
        animator.setDuration(HIGHLIGHT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                itemView.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void bind(int position, CommentData commentData) {
    }

    @Override
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        itemView.setBackgroundColor(0);
    }
}
