/*
 * Defines the two sides of a comment list: a data source that loads, pages, resets and looks up
 * comments under a root comment, and a callback through which that source reports loading state,
 * list edits and errors on the main thread. In the shown code, SubCommentSection gets a source
 * from CommentListPresenter.create and passes in a callback that turns each report into adapter
 * notifications and load-tip or footer states.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public interface CommentContract {
    interface CommentDataSource {

        /**
         * The target comment may be null. SubCommentAdapter adds a highlight item to its normal
         * rows only when a target is set.
         */
        void load(@NonNull CommentData rootComment, @Nullable CommentData targetComment);

        void refresh();

        void loadMore();

        void register();

        void unregister();

        void reset();

        CommentData getRootComment();

        CommentData getTargetComment();

        CommentData getCommentAt(int position);

        CommentData findCommentById(long commentId);

        MediaData getMediaData();

        int getCommentCount();
    }

    interface CommentViewCallback {
        @MainThread
        void onLoadingStarted();

        @MainThread
        void onLoadingChanged(boolean loadingMore);

        @MainThread
        void onRangeInserted(int positionStart, int itemCount);

        @MainThread
        void onItemInserted(int index);

        /**
         * SubCommentSection hands this position to SubCommentAdapter, which highlights that row
         * once on its next bind.
         */
        @MainThread
        void onDataLoaded(int selectedPosition);

        @MainThread
        void onItemRemoved(final int index);

        @MainThread
        void onDataRefreshed();

        @MainThread
        void onLoadFailed();

        @MainThread
        void onNoMore();

        @MainThread
        void onFooterError();

        @MainThread
        void onError(String message);

        @MainThread
        void onItemChanged(int index);

        @MainThread
        void onDataSetChanged();
    }
}
