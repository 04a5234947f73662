/*
 * Builds the comment panel of a media detail page from a title bar showing the comment count, a
 * RecyclerListView of comments, a load tip covering loading, empty and error states, and a footer
 * for paging states. The constructor creates a CommentListPresenter2 through createController and
 * wires the adapter and listeners to it. The presenter then drives the views by calling back the
 * anonymous event listener, and each callback that touches views first checks that the activity is
 * still valid. The next page is pulled when scrolling nears the end and again after each load
 * finishes.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;
import com.renvozo.meipaimv.community.mediadetail.section.comment.presenter.CommentListPresenter2;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentFooterController;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentLoadTipController;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.support.widget.RecyclerListView;

import java.util.Locale;

/**
 * 顶部板块评论列表
 */
public class TopCommentSection {
    private final Activity activity;
    private final RecyclerListView commentList;
    private final CommentContract2.CommentController controller;
    private final CommentListAdapter adapter;
    /**
     * Shared by the list and by both end-of-list checks.
     */
    private final LinearLayoutManager layoutManager;
    private final CommentFooterController replyPanel;
    private final CommentLoadTipController loadTip;
    private final ConstraintLayout topContainer;
    private final TextView titleView;
    private final OnCloseListener closeListener;

    public TopCommentSection(@NonNull Activity activity, @NonNull View section,
                             @NonNull MediaData mediaData,
                             @NonNull CommentActionListener actionListener,
                             @NonNull OnCloseListener closeListener) {
        this.activity = activity;
        this.closeListener = closeListener;

        topContainer = section.findViewById(R.id.cl_media_detail_top_comment);
        titleView = section.findViewById(R.id.tv_media_detail_top_comment_title);
        commentList = section.findViewById(R.id.rv_media_detail_top_comment_list);
        // createController runs before adapter, loadTip and replyPanel are assigned. Its listener
        // reads those fields each time a callback runs rather than capturing them here.
        controller = createController(mediaData);

        loadTip = new CommentLoadTipController(this.activity,
                (RelativeLayout) section.findViewById(R.id.rl_media_detail_comment_load_tip),
                new CommentLoadTipController.RetryListener() {
                    @Override
                    public void onRetry() {
                        controller.retryLoad();
                    }
                });

        layoutManager = new LinearLayoutManager(this.activity);
        commentList.setLayoutManager(layoutManager);
        // With no item animator, the insert, change and remove notifications update rows at once
        // without animation.
        commentList.setItemAnimator(null);
        adapter = new CommentListAdapter(this.activity, commentList, controller, actionListener);
        commentList.setAdapter(adapter);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event asks MediaPermissionChecks.isNearEnd about the layout manager
                // and the current count. When it agrees, the controller is asked for the next
                // page.
                if (MediaPermissionChecks.isNearEnd(layoutManager, controller.getCommentCount())) {
                    controller.loadMore();
                }
            }
        });

        replyPanel = new CommentFooterController(this.activity, commentList,
                new CommentFooterController.RetryListener() {
                    @Override
                    public void onRetry() {
                        // The footer's retry only pages again while the activity is still valid.
                        if (ActivityUtils.isActivityValid(TopCommentSection.this.activity)) {
                            controller.loadMore();
                        }
                    }
                });
        View closeButton = section.findViewById(R.id.vg_media_detail_comment_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClose();
            }
        });
    }

    private CommentContract2.CommentController createController(@NonNull MediaData mediaData) {
        return CommentListPresenter2.create(new CommentContract2.CommentEventListener() {
            @Override
            public void onDataChanged() {
                // A full data change is shown as the empty state: the adapter is notified, the
                // list is hidden and the load tip shows its empty view.
                if (ActivityUtils.isActivityValid(activity)) {
                    adapter.notifyDataSetChanged();
                    hideCommentList();
                    loadTip.showEmpty();
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (ActivityUtils.isActivityValid(activity)) {
                    // The presenter reports positions in the comment data, but the adapter counts
                    // header views first, so the header count is added. With two headers,
                    // positionStart 5 becomes adapter position 7.
                    int headerCount = commentList.getHeaderViewsCount();
                    int basePosition = headerCount + positionStart;
                    adapter.notifyItemRangeInserted(basePosition, itemCount);
                }
            }

            @Override
            public void onItemChanged(int position) {
                if (ActivityUtils.isActivityValid(activity)) {
                    int headerCount = commentList.getHeaderViewsCount();
                    int basePosition = headerCount + position;
                    adapter.notifyItemChanged(basePosition);
                }
            }

            @Override
            public void onItemInserted(int position) {
                if (ActivityUtils.isActivityValid(activity)) {
                    int headerCount = commentList.getHeaderViewsCount();
                    int basePosition = headerCount + position;
                    adapter.notifyItemInserted(basePosition);
                    // After an insert the list scrolls so the new comment is on screen.
                    commentList.scrollToPosition(basePosition);
                }
            }

            @Override
            public void onItemRemoved(int position) {
                if (ActivityUtils.isActivityValid(activity)) {
                    int headerCount = commentList.getHeaderViewsCount();
                    int basePosition = headerCount + position;
                    adapter.notifyItemRemoved(basePosition);
                }
            }

            @Override
            public void onCountChanged(int commentCount) {
                if (ActivityUtils.isActivityValid(activity)) {
                    // A count of zero shows the plain comment title. Any other count is formatted
                    // by TextFormatUtil.formatIntCount and placed into the title format string.
                    if (commentCount == 0) {
                        titleView.setText(R.string.comment);
                    } else {
                        String topTitle = String.format(Locale.getDefault(),
                                activity.getResources().getString(R.string.media_detail_comment_title),
                                TextFormatUtil.formatIntCount(commentCount));
                        titleView.setText(topTitle);
                    }
                }
            }

            // The sub panel callbacks switch the paging footer. Shown maps to its error view,
            // hidden to its no-more view, and toggled to either its loading view or removing the
            // footer.
            @Override
            public void onSubPanelShown() {
                if (ActivityUtils.isActivityValid(activity)) {
                    replyPanel.showError();
                }
            }

            @Override
            public void onSubPanelHidden() {
                if (ActivityUtils.isActivityValid(activity)) {
                    replyPanel.showNoMore();
                }
            }

            @Override
            public void onSubPanelToggled(boolean show) {
                if (ActivityUtils.isActivityValid(activity)) {
                    if (show) {
                        replyPanel.showLoading();
                    } else {
                        replyPanel.removeFooter();
                    }
                }
            }

            @Override
            public void onRefreshed() {
                if (ActivityUtils.isActivityValid(activity)) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadStarted() {
                if (ActivityUtils.isActivityValid(activity)) {
                    hideCommentList();
                    loadTip.showLoading();
                }
            }

            @Override
            public void onLoadCompleted(boolean success, boolean showError) {
                if (ActivityUtils.isActivityValid(activity)) {
                    // A successful load leaves the list in place and sets the footer to no-more
                    // when showError is true, or removes it otherwise. A failed load hides the
                    // list and shows the error tip, whose retry calls retryLoad.
                    if (success) {
                        if (showError) {
                            replyPanel.showNoMore();
                        } else {
                            replyPanel.removeFooter();
                        }
                    } else {
                        hideCommentList();
                        loadTip.showError();
                    }
                }
            }

            @Override
            public void showToast(String message) {
                ToastUtils.showToast(message);
            }

            @Override
            public void onLoadFinished() {
                if (ActivityUtils.isActivityValid(activity)) {
                    adapter.notifyDataSetChanged();
                    showCommentList();
                    loadTip.hide();
                    // Once the list is visible again the end check is repeated, so a page whose
                    // end is already in view loads the next one without waiting for a scroll.
                    if (MediaPermissionChecks.isNearEnd(layoutManager, controller.getCommentCount())) {
                        controller.loadMore();
                    }
                }
            }
        }, mediaData);
    }

    private void hideCommentList() {
        // INVISIBLE, unlike GONE, keeps the list's space in the layout.
        ViewUtils.setVisibilityIfChanged(commentList, View.INVISIBLE);
    }

    private void showCommentList() {
        ViewUtils.setVisibilityIfChanged(commentList, View.VISIBLE);
    }

    public CommentData getCommentData(long commentId) {
        return controller.getCommentDataById(commentId);
    }

    /**
     * Calls refreshComments, then hides the list, then calls retryLoad. The list stays hidden
     * until a later onLoadFinished callback shows it.
     */
    public void reload() {
        controller.refreshComments();
        hideCommentList();
        controller.retryLoad();
    }

    public void cancelLoading() {
        controller.cancelLoad();
    }

    public void showTopBar() {
        ViewUtils.setVisibilityIfChanged(topContainer, View.VISIBLE);
    }

    public void hideTopBar() {
        ViewUtils.setVisibilityIfChanged(topContainer, View.INVISIBLE);
    }

    /**
     * 是否有显示在视图中的评论数据
     */
    public boolean hasVisibleComments() {
        // While the load tip is showing, the answer is true regardless of scroll position.
        // Otherwise it depends only on ViewUtils.isAtTop for the list.
        if (loadTip.isShowing()) {
            return true;
        } else {
            return ViewUtils.isAtTop(commentList);
        }
    }

    /**
     * Called when the section's close button is clicked; the section does nothing else on close.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
