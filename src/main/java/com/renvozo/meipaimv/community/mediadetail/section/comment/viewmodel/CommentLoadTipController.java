/*
 * Fills a container supplied by the caller with one tip (loading, empty or error) and controls the
 * container's visibility. Each show method clears the container, inflates the requested tip into
 * it and makes it visible. hide sets the container to INVISIBLE, so it keeps its layout space, and
 * isShowing reports whether it is VISIBLE. Only the error tip calls the RetryListener.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.R;

public class CommentLoadTipController {
    private final Context context;
    private final RetryListener retryListener;
    private final RelativeLayout container;

    public CommentLoadTipController(@NonNull Context context, @NonNull RelativeLayout container, @NonNull RetryListener retryListener) {
        this.context = context;
        this.retryListener = retryListener;
        this.container = container;
        // A clickable container consumes taps on the tip area, so they do not fall through to
        // views behind it.
        container.setClickable(true);
    }

    public void showLoading() {
        // Tips are not cached: each call clears the container and inflates a fresh tip, so only
        // one tip is ever present.
        container.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_load_tip_loading, container, true);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty() {
        container.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_load_tip_empty, container, true);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void showError() {
        container.removeAllViews();
        // Inflated without attaching and then added, so the retry listener sits on the error view
        // only and is removed with it by a later showLoading or showEmpty.
        final View errorView = LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_load_tip_error, container, false);
        container.addView(errorView);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryListener.onRetry();
            }
        });
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * INVISIBLE rather than GONE, so the container keeps its place in the layout and isShowing
     * returns false afterwards.
     */
    public void hide() {
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
        }
    }


    public interface RetryListener {
        void onRetry();
    }

}
