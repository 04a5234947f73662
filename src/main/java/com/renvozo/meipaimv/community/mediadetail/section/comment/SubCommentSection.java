/*
 * Manages the sub-comment panel: a RecyclerView of replies, a full-area load tip, and a paging
 * footer, all fed by one CommentDataSource from CommentListPresenter. Calls flow in through open,
 * the scroll listener and the retry listeners into the data source. The source answers through the
 * callback built in createDataSource, which updates the adapter, tip and footer only while
 * isAttached holds. The back button and a finished refresh both call BackListener.onBack. register
 * and unregister pass straight through to the data source.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;
import com.renvozo.meipaimv.community.mediadetail.section.comment.presenter.CommentListPresenter;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentFooterController;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentLoadTipController;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.support.widget.RecyclerListView;

public class SubCommentSection {
    private final Context context;
    private final MediaData mediaData;
    private final BackListener backListener;
    private final CommentContract.CommentDataSource dataSource;
    private final SubCommentAdapter adapter;
    private final CommentLoadTipController loadTipController;
    private final CommentFooterController footerController;

    private final View container;
    private final RecyclerListView listView;
    private final LinearLayoutManager layoutManager;

    public SubCommentSection(@NonNull Activity activity, @NonNull View rootView,
                             @NonNull MediaData mediaData,
                             @NonNull CommentActionListener actionListener,
                             @NonNull final BackListener backListener) {
        this.context = activity;
        this.mediaData = mediaData;
        this.backListener = backListener;

        container = rootView.findViewById(R.id.cl_media_detail_sub_comment);
        listView = (RecyclerListView) rootView.findViewById(R.id.rv_media_detail_sub_comment_list);
        View backButton = rootView.findViewById(R.id.vg_media_detail_comment_sub_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source is reset before the owner is told to go back, so the next open starts
                // from empty data.
                dataSource.reset();
                backListener.onBack();
            }
        });

        // Created before the adapter and the controllers are assigned. Any callback that arrives
        // before then is dropped by isAttached, which requires a non-null adapter.
        dataSource = createDataSource();
        layoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(layoutManager);
        // Item animations are turned off, so notify calls update rows without animation.
        listView.setItemAnimator(null);

        adapter = new SubCommentAdapter(activity, listView, dataSource, actionListener);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll event near the end of the loaded comments asks for the next page.
                if (MediaPermissionChecks.isNearEnd(layoutManager, dataSource.getCommentCount())) {
                    dataSource.loadMore();
                }
            }
        });

        loadTipController = new CommentLoadTipController(context,
                (RelativeLayout) rootView.findViewById(R.id.rl_media_detail_sub_comment_load_tip),
                new CommentLoadTipController.RetryListener() {
                    @Override
                    public void onRetry() {
                        // The tip's retry restarts loading from the first page.
                        dataSource.refresh();
                    }
                });

        footerController = new CommentFooterController(context, listView,
                new CommentFooterController.RetryListener() {
                    @Override
                    public void onRetry() {
                        // The footer's retry pages again only while the activity context is still
                        // valid.
                        if (ActivityUtils.isContextValid(context)) {
                            dataSource.loadMore();
                        }
                    }
                });
    }

    private CommentContract.CommentDataSource createDataSource() {
        return CommentListPresenter.create(mediaData, new CommentContract.CommentViewCallback() {
            @Override
            public void onLoadingStarted() {
                // A first load hides the list behind the loading tip. onDataLoaded and
                // onLoadFailed later replace that tip.
                if (isAttached()) {
                    loadTipController.showLoading();
                    hideList();
                }
            }

            @Override
            public void onLoadingChanged(boolean loadingMore) {
                // A footer spinner is shown only while a further page is loading. The footer is
                // removed when loading stops.
                if (isAttached()) {
                    if (loadingMore) {
                        footerController.showLoading();
                    } else {
                        footerController.removeFooter();
                    }
                }
            }

            @Override
            public void onRangeInserted(int positionStart, int itemCount) {
                if (isAttached()) {
                    adapter.notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onDataLoaded(int position) {
                if (isAttached()) {
                    // Hides the tip, shows the list and passes the position to highlight to the
                    // adapter before the full rebind, so the highlight applies during that rebind.
                    loadTipController.hide();
                    showList();
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataSetChanged() {
                if (isAttached()) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataRefreshed() {
                if (isAttached()) {
                    // After a refresh the whole list is rebound and the panel asks its owner to go
                    // back.
                    adapter.notifyDataSetChanged();
                    backListener.onBack();
                }
            }

            @Override
            public void onItemInserted(int position) {
                if (isAttached()) {
                    // Scrolls to the new item so it is visible.
                    adapter.notifyItemInserted(position);
                    listView.scrollToPosition(position);
                }
            }

            @Override
            public void onLoadFailed() {
                if (isAttached()) {
                    hideList();
                    loadTipController.showError();
                }
            }

            @Override
            public void onNoMore() {
                if (isAttached()) {
                    footerController.showNoMore();
                }
            }

            @Override
            public void onFooterError() {
                if (isAttached()) {
                    footerController.showError();
                }
            }

            @Override
            public void onError(String message) {
                // Shown without the isAttached check, so the toast appears even after the
                // section's context is gone.
                ToastUtils.showToast(message);
            }

            @Override
            public void onItemChanged(int position) {
                if (isAttached()) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onItemRemoved(int index) {
                if (isAttached()) {
                    adapter.notifyItemRemoved(index);
                }
            }
        });
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
    }

    private void hideList() {
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Guards every list and tip update in the callback. It turns false once the activity context
     * is no longer valid or while the adapter is still unassigned.
     */
    private boolean isAttached() {
        return ActivityUtils.isContextValid(context) && adapter != null;
    }

    public void register() {
        dataSource.register();
    }

    public void unregister() {
        dataSource.unregister();
    }

    /**
     * Makes the panel visible, then starts loading. Loading reports back through onLoadingStarted
     * and onDataLoaded.
     */
    public void open(@NonNull CommentData rootComment, @NonNull CommentData targetComment) {
        ViewUtils.setVisibilityIfChanged(container, View.VISIBLE);
        dataSource.load(rootComment, targetComment);
    }

    public void hide() {
        // Uses INVISIBLE and not GONE, so the panel keeps its layout space, and it changes the
        // visibility only if the panel is currently visible.
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
        }
    }

    public CommentData getRootComment() {
        return dataSource.getRootComment();
    }


    public boolean isAtTop() {
        // Counts as being at the top whenever the load tip is showing, since the list is hidden
        // then. Otherwise the list's own scroll position decides.
        return loadTipController.isShowing() ? true : ViewUtils.isAtTop(listView);
    }

    public CommentData findCommentById(long id) {
        return dataSource.findCommentById(id);
    }


    public interface BackListener {
        void onBack();
    }
}
