/*
 * Shows one of three footer states (loading, no more, error) at the end of a comment list, inside
 * a single RelativeLayout container that the constructor adds once as the list's footer. Each show
 * method inflates its view on first use, caches it, and passes it to showFooter, which swaps the
 * container's content only when a different view is asked for. Tapping the error view calls the
 * RetryListener. removeFooter empties the container but leaves it in the list for later shows.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.R;
import com.renvozo.support.widget.RecyclerListView;

public class CommentFooterController {
    private final Context context;
    private final RecyclerListView listView;
    private final RelativeLayout footerContainer;
    private final RetryListener retryListener;
    private View loadingView;
    private View noMoreView;
    private View errorView;
    private View currentView;

    public CommentFooterController(@NonNull Context context, @NonNull RecyclerListView listView, @NonNull RetryListener retryListener) {
        this.context = context;
        this.listView = listView;
        footerContainer = new RelativeLayout(context);
        this.retryListener = retryListener;
        // The container is added here and never removed, so the show and remove methods only
        // change what it holds.
        listView.addFooterView(footerContainer);
    }

    private void showFooter(@NonNull View view) {
        // Asking for the view already shown does nothing, so calling showLoading twice in a row
        // does not remove and re-add the loading view.
        if (currentView == null || currentView != view) {
            if (currentView != null) {
                // The container holds at most one state view, so the old one is cleared before the
                // new one is added.
                footerContainer.removeAllViews();
            }
            currentView = view;
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            footerContainer.addView(currentView, params);
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            // Inflated with the list as parent only for layout params (attachToRoot false);
            // showFooter adds it to the container, and later calls reuse the cached view.
            loadingView = LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_footer_loading, listView, false);
        }
        showFooter(loadingView);
    }

    public void showNoMore() {
        if (noMoreView == null) {
            noMoreView = LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_footer_no_more, listView, false);
        }
        showFooter(noMoreView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_footer_error, listView, false);
            // The click listener is set once, when the error view is first inflated, because the
            // same cached view is reused for every later showError.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryListener.onRetry();
                }
            });
        }
        showFooter(errorView);
    }

    public void removeFooter() {
        if (currentView != null) {
            // Empties the footerContainer that was added with addFooterView; it stays in the list
            // so that a later show fills it again.
            footerContainer.removeAllViews();
            currentView = null;
        }
    }

    public interface RetryListener {
        void onRetry();
    }
}
