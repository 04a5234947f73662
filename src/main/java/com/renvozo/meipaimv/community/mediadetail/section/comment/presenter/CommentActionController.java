/*
 * Handles user actions on the comments of one media item: posting comments, replies and timed
 * danmu comments, liking, and deleting. Each action first checks input or network state here, then
 * hands off to a helper built in the constructor from the same MediaData. CommentSubmitter posts,
 * CommentLikeController likes and CommentDeleter deletes. A DetailStateStore records which
 * comments have a like request in flight, so a second tap is refused until the callback clears it.
 * Deletion shows a progress dialog whose reference is kept, so either the delete callbacks or
 * dismissDeleteDialog can close it.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.presenter;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.collection.DetailStateStore;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentDeleter;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentLikeController;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentSubmitter;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.util.MediaDurationUtil;
import com.renvozo.meipaimv.util.MediaUrlUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.io.File;

public class CommentActionController {

    private final MediaData mediaData;
    private final FragmentActivity activity;
    private final CommentSubmitter commentManager;
    /**
     * Tracks in-flight like requests by comment id. Entries are added in sendComment and removed
     * in both like callbacks.
     */
    private final DetailStateStore requestRegistry;
    private final CommentLikeController likeController;
    private final CommentDeleter commentDeleter;

    /**
     * Non-null only while a delete started by deleteComment is pending. Whichever of
     * dismissDeleteDialog or the delete callbacks runs first clears it, so later calls do nothing.
     */
    private ProgressDialogFragment deleteDialog;

    public CommentActionController(@NonNull FragmentActivity activity, @NonNull MediaData mediaData,
                                      @NonNull LaunchParams launchParams) {
        this.mediaData = mediaData;
        commentManager = new CommentSubmitter(mediaData, launchParams);
        likeController = new CommentLikeController(mediaData);
        commentDeleter = new CommentDeleter(mediaData);
        requestRegistry = new DetailStateStore();
        this.activity = activity;
    }

    /**
     * Returns true only when media is loaded and the text is non-blank and at most 110 units long
     * by NetworkUtils.getLength. If the media bean is null it returns false and shows no toast.
     */
    private boolean isCommentValid(String content) {
        if (mediaData.getMediaBean() != null) {
            if (content == null || TextUtils.isEmpty(content.trim())) {
                //评论为空
                ToastUtils.showTextRes(R.string.please_write_your_comment);
            } else if (com.renvozo.library.util.NetworkUtils.getLength(content) > 110) {
                //评论过长
                ToastUtils.showTextRes(R.string.your_comment_too_longer);
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Lets the host close the delete progress dialog at any time. dismissAllowingStateLoss does
     * not throw when the activity state has already been saved.
     */
    public void dismissDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismissAllowingStateLoss();
            deleteDialog = null;
        }
    }

    @MainThread
    public void onCommentAdded(CommentData commentData) {
        // Passes the comment straight to CommentSubmitter.submitComment without any validation of
        // its own.
        commentManager.submitComment(commentData);
    }

    @MainThread
    public void onCommentRemoved(CommentData commentData) {
        // A removed comment is handed to resubmitComment, not to a delete call.
        commentManager.resubmitComment(commentData);
    }


    /**
     * Sends a like or unlike for one comment. Nothing happens unless the comment has a bean with
     * an id. With no network, or with a request already in flight for that id, a toast is shown
     * instead. Otherwise the comment is marked busy until one of the callbacks clears it.
     */
    public void sendComment(@NonNull CommentData target, boolean isLike) {
        CommentBean targetComment = target.getCommentBean();
        if (targetComment != null && targetComment.getId() != null) {
            if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getContext())) {
                ToastUtils.showTextRes(R.string.error_network);
            } else if (requestRegistry.isItemEnabled(targetComment.getId())) {
                ToastUtils.showTextRes(R.string.request_busy);
            } else {
                requestRegistry.enableItem(target.getDataId());
                likeController.dispatchLike(target, isLike, new CommentLikeController.LikeCallback() {
                    @Override
                    @MainThread
                    public void onLikeSuccess(CommentData data) {
                        requestRegistry.disableItem(data.getDataId());
                    }

                    @Override
                    @MainThread
                    public void onLikeError(CommentData data, ErrorData errorData) {
                        requestRegistry.disableItem(data.getDataId());
                        // A server error bean is shown only if ErrorHandlerManager has not already
                        // handled it. Without a bean, the exception's errorType text is shown.
                        // With neither, no toast appears.
                        if (errorData.getErrorBean() != null) {
                            if (!ErrorHandlerManager.getInstance()
                                    .isHandledError(errorData.getErrorBean())) {
                                ToastUtils.showToast(errorData.getErrorBean().getError());
                            }
                        } else if (errorData.getException() != null) {
                            ToastUtils.showToast(errorData.getException().errorType);
                        }
                    }
                });
            }
        }
    }

    @MainThread
    public void sendCommentWithDuration(@NonNull final String content, final int scrollPosition) {
        // Invalid text has already produced its toast inside isCommentValid.
        if (isCommentValid(content)) {
            MediaBean targetMediaBean = mediaData.getMediaBean();
            if (targetMediaBean != null) {
                // When the duration is already known (type-one media, or a non-null, non-zero
                // time), -1 is passed as the duration and no file is read.
                if (MediaPermissionChecks.isMediaTypeOne(targetMediaBean)
                        || (targetMediaBean.getTime() != null && targetMediaBean.getTime() != 0)) {
                    commentManager.submitDanmu(content, -1, scrollPosition);
                } else {
                    //时长未知时，从本地缓存的视频文件读取时长
                    TaskExecutor.execute(new NamedTask("GetVideoDuration") {
                        @Override
                        public void run() {
                            // The bean is read again when the task runs. If it is null by then,
                            // nothing is submitted.
                            MediaBean bean = mediaData.getMediaBean();
                            if (bean != null) {
                                // Stays -1 when the URL yields no cache file name or the file is
                                // not in the media save directory. The danmu is still submitted,
                                // just without a duration.
                                long videoDuration = -1;
                                String fileName = MediaUrlUtils.getCacheFileName(bean.getUrl());
                                if (!TextUtils.isEmpty(fileName)) {
                                    File originFile = new File(new File(StoragePathUtil.getMediaSaveDir()), fileName);
                                    if (originFile.exists()) {
                                        videoDuration = MediaDurationUtil.getMediaDuration(originFile.getAbsolutePath());
                                    }
                                }
                                commentManager.submitDanmu(content, videoDuration, scrollPosition);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Replies use the same validation as danmu. Invalid text gives a toast and sends no request.
     */
    public void sendReply(@NonNull String content, @NonNull CommentData data) {
        if (isCommentValid(content)) {
            commentManager.submitSubComment(content, data);
        }
    }


    public void deleteComment(@NonNull CommentData commentData) {
        // A new dialog is created for each call and shown under the tag "deleteComment". Both
        // callbacks below close it.
        deleteDialog = ProgressDialogFragment.newEmptyInstance();
        deleteDialog.show(activity.getSupportFragmentManager(), "deleteComment");
        commentDeleter.deleteComment(commentData, new CommentDeleter.DeleteListener() {
            @Override
            @MainThread
            public void onDeleteSuccess() {
                if (deleteDialog != null) {
                    deleteDialog.dismissAllowingStateLoss();
                    deleteDialog = null;
                }
            }

            @Override
            @MainThread
            public void onDeleteError(@NonNull ErrorData errorData) {
                if (deleteDialog != null) {
                    deleteDialog.dismissAllowingStateLoss();
                    deleteDialog = null;
                }

                // Errors are reported by the same rules as like errors: an unhandled server
                // message first, otherwise the exception's errorType.
                if (errorData.getErrorBean() != null) {
                    if (!ErrorHandlerManager.getInstance()
                            .isHandledError(errorData.getErrorBean())) {
                        ToastUtils.showToast(errorData.getErrorBean().getError());
                    }
                } else if (errorData.getException() != null) {
                    ToastUtils.showToast(errorData.getException().errorType);
                }
            }
        });
    }
}
