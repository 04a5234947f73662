/*
 * Defines the two-way contract between a comment list screen and the object that loads its
 * comments. The screen uses CommentController to read comments by position or id and to ask for a
 * refresh, paging, a retry or a cancel. It hears back through CommentEventListener about list
 * edits, the total count, the footer state and the load state. Every method is marked @MainThread,
 * so both sides must call each other on the UI thread.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.support.annotation.MainThread;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

/**
 * 定义了评论列表相关页面的元素及其交互规范
 */
public interface CommentContract2 {
    interface CommentController {
        @MainThread
        int getCommentCount();

        @MainThread
        CommentData getCommentData(int position);

        @MainThread
        CommentData getCommentDataById(long commentId);

        @MainThread
        void refreshComments();

        @MainThread
        void loadMore();

        @MainThread
        void retryLoad();

        @MainThread
        void cancelLoad();

        @MainThread
        MediaData getMediaData();
    }

    interface CommentEventListener {
        @MainThread
        void onDataChanged();

        @MainThread
        void onItemRangeInserted(int positionStart, int itemCount);

        @MainThread
        void onItemChanged(int position);

        @MainThread
        void onItemInserted(int position);

        @MainThread
        void onItemRemoved(int position);

        @MainThread
        void onCountChanged(int commentCount);

        @MainThread
        void onSubPanelShown();

        @MainThread
        void onSubPanelHidden();

        /**
         * TopCommentSection shows a loading footer when the flag is true and removes the footer
         * when it is false.
         */
        @MainThread
        void onSubPanelToggled(boolean showProgress);

        @MainThread
        void onRefreshed();

        @MainThread
        void onLoadStarted();

        @MainThread
        void onLoadCompleted(boolean success, boolean showError);

        @MainThread
        void showToast(String message);

        @MainThread
        void onLoadFinished();
    }
}
