/*
 * Hosts the media detail screen: a vertically scrolling list of media items with autoplay, swipe
 * refresh, a load-more footer, and overlays for comments, sharing and caption copying. onCreate
 * reads LaunchParams from the arguments. onCreateView then builds the MediaDataSource, the views,
 * the playback controller and the adapter, in the order each needs the others. The data source
 * reports changes through the MediaUiCallbacks built here, which drive the adapter, footer,
 * refresh spinner and player; item and player events flow back through the item listeners to the
 * data source, the controller or the host's OnMediaChangeListener. The main-thread handler, the
 * cached CommentFragment and the copy-dialog field are state these paths share.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.core.OnClickToRetryLoadListener;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.ClickGuard;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayManager;
import com.renvozo.meipaimv.community.feedline.player.ScrollPlayHelper;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.mediadetail.collection.LifecycleFragment;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.playback.AutoPlayGuard;
import com.renvozo.meipaimv.community.mediadetail.playback.MediaDetailPlaybackController;
import com.renvozo.meipaimv.community.mediadetail.tip.SlideUpTipManager;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentFragment;
import com.renvozo.meipaimv.community.mediadetail.section.media.MediaListAdapter;
import com.renvozo.meipaimv.community.mediadetail.section.media.action.FollowController;
import com.renvozo.meipaimv.community.mediadetail.section.media.action.LikeActionHandler;
import com.renvozo.meipaimv.community.mediadetail.section.media.action.MediaPresenter;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaDataSource;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaUiCallbacks;
import com.renvozo.meipaimv.community.mediadetail.section.media.cover.CoverPreloaderFactory;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaInfoLayout;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaInfoViewListener;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaItemViewModel;
import com.renvozo.meipaimv.community.share.ShareDialog;
import com.renvozo.meipaimv.community.share.ShareHelper;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareMediaData;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 作品详情容器界面
 *
 * 容器与Activity之间的通讯:LaunchParams加提供的一些通用接口方式
 */
public class MediaDetailFragment extends LifecycleFragment {
    /**
     * Message code for the delayed comment dialog; msg.obj carries the data id of the media that
     * was current when the message was posted.
     */
    private static final int MSG_SHOW_COMMENT_DIALOG = 1;
    /**
     * Read from the "params" argument in onCreate; when it is missing, onCreate calls exitDetail.
     */
    private LaunchParams launchParams;
    /**
     * 作品详情内容
     */
    private RecyclerListView mediaListView;
    private MediaListAdapter mediaAdapter;
    /**
     * Owns the AutoPlayManager used throughout; created in initMediaDetailController, registered
     * with addListener in onCreateView and removed in onDestroyView.
     */
    private MediaDetailPlaybackController mediaDetailController;
    /**
     * 作品详情回调管理
     */
    private MediaDataSource mediaDataSource;
    private SwipeRefreshLayout refreshLayout;
    private FootViewManager footViewManager;
    private View emptyView;
    /**
     * Built in initViews from the activity and launch params; item action 8 sends likes here, and
     * action 4 sends follows to mediaCommentHandler.
     */
    private LikeActionHandler mediaInfoHandler;
    private FollowController mediaCommentHandler;
    /**
     * Non-null only while the copy dialog is up; its dismiss listener resets it so
     * showCopyTextDialog can open another.
     */
    private AlertDialogFragment copyTextDialog;
    private View unlikeTipsView;
    /**
     * Cached across calls and reused for the same media id; clearCommentDialog drops this
     * reference without detaching the fragment.
     */
    private CommentFragment commentFragment;
    /**
     * Runs on the main looper, so the comment dialog is shown on the UI thread; onDestroyView
     * removes every pending message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the activity is gone, so no dialog is attached after the
            // screen has ended.
            if (!ActivityUtils.isActivityValid(getActivity())) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_COMMENT_DIALOG:
                    if (mediaDataSource == null || launchParams == null) {
                        return;
                    }
                    MediaData mediaData = mediaDataSource.getCurrentMedia();
                    Object object = msg.obj;
                    if (object == null || !(object instanceof Long)) {
                        return;
                    }

                    // Opens the dialog only if the user is still on the media that was current
                    // when the message was posted 800 ms earlier; after a swipe to another item
                    // the ids differ and nothing happens.
                    if (mediaData.getDataId() == ((Long) object)) {
                        // A reply target from the launch params is wrapped as CommentData only
                        // when it has an id; without one the plain comment box opens.
                        CommentBean comment = launchParams.comment.replyCommentBean;
                        if (comment != null && comment.getId() != null) {
                            CommentData commentData = CommentData.newUnKnownCommentData(comment.getId(), comment);
                            showCommentDialog(mediaData, commentData);
                        } else {
                            showCommentDialog(mediaData, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final CommentFragment.ScrollListener commentListener = new CommentFragment.ScrollListener() {
        @Override
        public void onPanelScrolled(int top) {}

        @Override
        public void onPanelShown(int top) {
            switch (top) {
                default:
                    return;
            }
        }
    };

    /**
     * When the share panel closes, whether it produced a share result is passed straight to
     * setEmptyState.
     */
    private final ShareDialog.DismissListener shareListener = new ShareDialog.DismissListener() {
        @Override
        public void onDismiss(boolean hasShareResult) {
            if (!ActivityUtils.isActivityValid(getActivity())) {
                return;
            }
            if (mediaDataSource != null) {
                mediaDataSource.setEmptyState(hasShareResult);
            }
        }
    };

    /**
     * Routes item actions by numeric code: 1 and 2 go to the host listener, 3 exits, 4 follows, 5
     * opens comments, 6 shares, 7 copies the caption, 8 likes, and any other code is ignored.
     */
    private final MediaInfoViewListener mediaInfoListener = new MediaInfoViewListener() {
        @Override
        public void onMediaAction(@NonNull MediaInfoLayout infoLayout, int action, MediaData mediaData) {
            if (!isDataReady(mediaData)) {
                return;
            }
            switch (action) {
                case 1:
                case 2:
                    if (mediaListener != null) {
                        mediaListener.onMediaAction(mediaData, action);
                    }
                    break;
                case 3:
                    exitDetail();
                    break;
                case 4:
                    if (mediaCommentHandler != null) {
                        mediaCommentHandler.follow(mediaData, infoLayout);
                    }
                    break;
                case 5:
                    showCommentDialog(mediaData, null);
                    break;
                case 6: {
                    // Report is offered only for media owned by another user, and unlike only when
                    // the media carries unlike params; showShareDialog takes report first, then
                    // unlike.
                    boolean hasUnlikeParams = MediaPermissionChecks.hasUnlikeParams(mediaData);
                    boolean isByOthers = MediaPermissionChecks.isOtherUsersMedia(mediaData);
                    showShareDialog(mediaData, isByOthers, hasUnlikeParams);
                }
                break;
                case 7:
                    showCopyTextDialog(mediaData);
                    break;
                case 8:
                    if (mediaInfoHandler != null) {
                        mediaInfoHandler.praiseMedia(mediaData, infoLayout);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final MediaItemViewModel.MediaItemListener mediaViewListener = new MediaItemViewModel.MediaItemListener() {

        @Override
        public void onStartPlay(@NonNull MediaItemViewModel viewModel, MediaData mediaData) {

        }

        @Override
        public void onPlayCompleted() {
            // Restarts autoplay only when nothing is playing, so a completed item never interrupts
            // a video that is already running.
            if (mediaDetailController == null) {
                return;
            }
            AutoPlayManager autoplay = mediaDetailController.getPlayer();
            if (autoplay != null && !autoplay.hasPlayingVideo()) {
                autoplay.startAutoPlay();
            }
        }

        @Override
        public void onItemProgress(int current, int duration, @NonNull MediaItemViewModel viewModel, MediaData mediaData) {

        }

        @Override
        public void onPlayerAttached(MediaPlayerTextureView playerView) {
            if (mediaDetailController == null) {
                return;
            }
            AutoPlayManager autoplay = mediaDetailController.getPlayer();
            if (autoplay != null) {
                autoplay.detachPlayer(playerView);
            }
        }

        @Override
        public boolean onPlayerEvent(int code) {
            boolean proceed = true;
            if (code == 403) {
                BaseFragment.showToast(R.string.load_failed_retry_again);
                mediaDataSource.setEmptyState(true);
                proceed = false;
            }
            return proceed;
        }

        @Override
        public void onNetworkRetry() {
            // Turns the guard back on, which lets isPlayable in initMediaDetailController allow
            // autoplay off Wi-Fi again.
            AutoPlayGuard.setEnabled(true);
        }

        @Override
        public void onPositionChanged(int position) {
            if (mediaDataSource != null) {
                // Converts an adapter position to the data source's index by subtracting header
                // rows and adding one; adapter position 3 becomes 3 with one header and 4 with
                // none.
                int realPosition = position - mediaListView.getHeaderViewsCount() + 1;
                mediaDataSource.onItemRemoved(realPosition);
            }
        }
    };

    /**
     * 初始化作品详情界面上的解除喜欢提示界面
     */
    private void initUnlikeTips(@NonNull View parent) {
        unlikeTipsView = parent.findViewById(R.id.media_detail_unlike_tips);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) unlikeTipsView.getLayoutParams();
        // Places the tips below the status bar plus 49 dp; with a 72 px status bar at density 3.0
        // the margin is 72 + 147 = 219 px.
        int topMargin = StatusBarUtils.getStatusBarHeightIfSupported()
                + DensityUtils.dipToPx(49.0F);
        params.topMargin = topMargin;
        unlikeTipsView.setLayoutParams(params);
    }

    /**
     * 展示复制文案弹窗
     */
    private void showCopyTextDialog(@NonNull MediaData mediaData) {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }

        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean == null) {
            return;
        }

        // Only one copy dialog at a time: a request while one is showing is ignored.
        if (copyTextDialog != null) {
            return;
        }

        // Captured when the dialog opens, so the text copied is the caption as it was at that
        // moment.
        final String caption = mediaBean.getCaption();

        int[] item = new int[] {R.string.dialog_copy_text};
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        copyTextDialog = dialogBuilder.setItems(item, new AlertDialogFragment.ItemClickListener() {
            @Override
            public void onItemSelected(int i) {
                // The list holds one entry, so index 0 is the copy item; an empty caption is not
                // copied.
                if (ActivityUtils.isActivityValid(getActivity()) && i == 0) {
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!TextUtils.isEmpty(caption) && clipboardManager != null) {
                        ClipData mClipData = ClipData.newPlainText(null, caption);
                        clipboardManager.setPrimaryClip(mClipData);
                    }
                }
            }
        }).create();
        copyTextDialog.show(getFragmentManager(), "MediaDetailFragment");

        // Set after show(); clearing the field on dismiss lets the next call build a fresh dialog.
        copyTextDialog.setDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                copyTextDialog = null;
            }
        });
    }

    /**
     * 展示评论框
     * @param mediaData 作品
     * @param data 引用评论区评论
     */
    private void showCommentDialog(@NonNull MediaData mediaData, @Nullable CommentData data) {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }

        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean == null) {
            return;
        }

        // A new CommentFragment is built when none is cached or the cached one belongs to other
        // media; a cached fragment whose media data is null is reused as it is.
        if (commentFragment == null
                || (commentFragment.getMediaData() != null && commentFragment.getMediaData().getDataId() != mediaData.getDataId())) {
            commentFragment = CommentFragment.newInstance(mediaData, launchParams, mediaDetailController);
            commentFragment.setScrollListener(commentListener);
        }

        boolean visible = MediaPermissionChecks.isUnsupported(mediaBean);
        commentFragment.setSectionMode(visible);

        if (data != null) {
            commentFragment.setPendingData(data);
        }

        // Attaches into the fl_media_detail_dialog container, the same one onCreate searches when
        // restoring after recreation.
        commentFragment.attachInto(this, R.id.fl_media_detail_dialog);
    }

    /**
     * 弹出转发面板
     * @param mediaData 当前操作的作品数据
     * @param allowedReport 是否允许举报
     * @param allowedUnlike 是否允许取消喜欢操作
     */
    private void showShareDialog(@NonNull MediaData mediaData, boolean allowedReport, boolean allowedUnlike) {
        Activity activity = getActivity();
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean == null) {
            return;
        }

        // The panel uses this screen's statistics source and is offset horizontally by the
        // media_detail_dialog_margin_right dimension; shareListener receives its dismissal.
        ShareMediaData shareMediaData = new ShareMediaData(mediaBean);
        int marginRight = activity.getResources().getDimensionPixelSize(R.dimen.media_detail_dialog_margin_right);
        ShareLaunchParams shareLaunchParams = new ShareLaunchParams.Builder(shareMediaData)
                .setStatisticsPageFrom(launchParams.statistics.shareFrom)
                .setShowReport(allowedReport)
                .setShowUnlike(allowedUnlike, mediaData.getUnlikeParams())
                .setWindowGravity(5)
                .setWindowX(marginRight)
                .build();
        ShareHelper.showShareDialog(getChildFragmentManager(), shareLaunchParams, shareListener);
    }

    /**
     * 初始化作品详情的控制器
     */
    private void initMediaDetailController() {
        // The provider reads mediaDataSource on each call instead of capturing it, so it always
        // sees the field's value at call time.
        mediaDetailController = new MediaDetailPlaybackController(this, mediaListView, new MediaDetailPlaybackController.DataProvider() {
            @Override
            public boolean isPlayable() {
                // Playable when the setting allows autoplay, or when the device is off Wi-Fi and
                // the guard is enabled; on Wi-Fi with the setting off this returns false.
                return (!NetworkUtils.isWifi(MeiPaiApplication.getInstance()) && AutoPlayGuard.isEnabled())
                        ||SettingConfig.isAutoPlayAllowed();
            }

            @Override
            public MediaData getMediaData() {
                return mediaDataSource != null ?  mediaDataSource.getCurrentMedia() : null;
            }
        });
        mediaDetailController.setRestartRequested(launchParams.playingStatus.keepPlaying);
        ScrollPlayHelper scrollPlayHelper = new ScrollPlayHelper(mediaListView, mediaDetailController.getPlayer());
        scrollPlayHelper.attachListener(new ScrollPlayHelper.OnPositionSettledListener() {
            @Override
            public void onPositionSettled(int position) {
                int first = mediaListView.getFirstVisiblePosition();
                int last = mediaListView.getLastVisiblePosition();
                // Updates the loading state only when one item fills the viewport, that is when
                // the first and last visible positions are equal after settling.
                if (mediaDataSource != null && first == last) {
                    mediaDataSource.setLoadingState(false, position);
                }
            }
        });
    }

    private void initViews(@NonNull View parent) {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }

        FragmentActivity activity = getActivity();
        mediaInfoHandler = new LikeActionHandler(activity, launchParams);
        mediaCommentHandler = new FollowController(activity, this, launchParams);

        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.srl_media_detail);
        // Ends the pull-to-refresh spinner below the status bar and the top tab bar, keeping its
        // start offset unchanged.
        int topOffset = StatusBarUtils.getStatusBarHeight() + refreshLayout.getResources().getDimensionPixelOffset(R.dimen.main_top_tab_height);
        refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset(), topOffset);
        // Pull-to-refresh is enabled only when the launch params allow it.
        refreshLayout.setEnabled(launchParams.media.enableRefresh);

        mediaListView = (RecyclerListView) parent.findViewById(R.id.rl_media_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner stops at once and the no-network state is shown;
                // otherwise the footer is hidden and setRefreshing(false) goes to the data source.
                if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getInstance())) {
                    refreshLayout.setRefreshing(false);
                    showNoNetwork();
                } else {
                    if (footViewManager != null) {
                        footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                    }
                    if (mediaDataSource != null) {
                        mediaDataSource.setRefreshing(false);
                    }
                }
            }
        });

        emptyView = parent.findViewById(R.id.empty_view);

        // Starts playback once, on the first layout pass where the first visible row equals the
        // controller's playback position plus the header count; with state 2 and one header it
        // waits for row 3. A negative state or no shared player skips this, and later layouts
        // retry until it matches.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            private boolean initialized = false;

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                if (!initialized) {
                    if (PlayerHolder.getPlayer() != null && mediaDetailController != null
                            && mediaDetailController.getPlaybackState() >= 0) {
                        if (mediaListView.getFirstVisiblePosition() == mediaDetailController.getPlaybackState() + mediaListView.getHeaderViewsCount()) {
                            initialized = true;
                            mediaDetailController.startPlayback();
                        }
                    }
                }
            }
        };

        mediaListView.setLayoutManager(layoutManager);
        mediaListView.setHasFixedSize(true);
        // With no item animator, the inserts, removals and changes sent by the callbacks below
        // apply without animation.
        mediaListView.setItemAnimator(null);

        final ClickGuard clickGuard = new ClickGuard();
        footViewManager = FootViewManager.creator(mediaListView, new OnClickToRetryLoadListener() {
            @Override
            public void onClick(View footerView) {
                // A footer retry tap asks the data source for the next page only when the guard
                // passes.
                if (clickGuard.isConditionPass()) {
                    if (mediaDataSource != null) {
                        mediaDataSource.onPageEnd();
                    }
                }
            }
        });

        FootViewManager.FooterViewUIOptions options = new FootViewManager.FooterViewUIOptions().buildLoadingDrawableColors(
                Color.WHITE).buildTextColor(Color.WHITE).buildNoMoreDataText(
                MeiPaiApplication.getInstance().getResources()
                        .getString(R.string.no_more_data_in_media_detail));
        footViewManager.setUIOptions(options);

        // Must run before the adapter is built, because MediaListAdapter takes the controller it
        // creates.
        initMediaDetailController();
        mediaAdapter = new MediaListAdapter(activity, mediaListView, mediaDataSource, mediaDetailController, launchParams);
        mediaAdapter.setItemListener(mediaInfoListener);
        mediaAdapter.setHolderListener(mediaViewListener);
        mediaListView.setAdapter(mediaAdapter);
        mediaListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // On idle, asks for the next page once the last visible row reaches the data
                    // source's current position; with current 5, seeing row 5 triggers onPageEnd
                    // while stopping at row 4 does not.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LinearLayoutManager layoutManager = (LinearLayoutManager)
                                recyclerView.getLayoutManager();
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        if (mediaDataSource != null) {
                            int current = mediaDataSource.getCurrentPosition();
                            if (lastPosition >= current) {
                                mediaDataSource.onPageEnd();
                            }
                        }
                        break;
                }
            }
        });
        // Cover preloading follows scrolling through a second scroll listener bound to the same
        // data source.
        mediaListView.addOnScrollListener(CoverPreloaderFactory.createPreloader(activity, mediaDataSource));
    }

    /**
     * Gate for item actions: false while isProcessing() is true, after the activity ends, or when
     * the data is null.
     */
    private boolean isDataReady(MediaData mediaData) {
        return !isProcessing() && ActivityUtils.isActivityValid(getActivity()) && mediaData != null;
    }

    /**
     * 创建作品详情的回调管理器
     */
    private MediaDataSource createMediaDataSource(@NonNull Context context, @NonNull LaunchParams params) {
        // Builds the data source through MediaPresenter with callbacks that map data events onto
        // this fragment's views; most of them return early once the activity is invalid, and they
        // null-check views because the source exists before initViews sets them.
        return MediaPresenter.create(context, new MediaUiCallbacks() {
            @Override
            public void onShow() {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                // Turns the spinner on only if it is not already spinning.
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onPositionChanged(int position) {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (mediaAdapter != null) {
                    // Any cached comment panel is hidden and dropped before the row is removed, so
                    // a later comment request builds a fresh one.
                    if (commentFragment != null) {
                        commentFragment.hideSheet();
                        clearCommentDialog();
                    }
                    mediaAdapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void onRangeChanged(int start, int itemCount) {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                // Rows are inserted after a page load and the footer is hidden again; if the
                // adapter or footer is missing, nothing happens.
                if (mediaAdapter != null && footViewManager != null) {
                    mediaAdapter.notifyItemRangeInserted(start, itemCount);
                    footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                }
            }

            @Override
            public void onItemUpdated(int currentPosition, int changedPosition, @NonNull MediaData mediaData) {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (mediaListener != null && mediaAdapter != null && mediaDataSource != null) {
                    mediaAdapter.notifyItemChanged(changedPosition);
                    // Only when the changed row is the focused one is the host notified and the
                    // row's player view re-enabled with autoplay restarted; with current 2 and
                    // changed 5, only row 5 is rebound.
                    if(currentPosition == changedPosition) {
                        mediaListener.onMediaFocused(mediaData);

                        RecyclerView.ViewHolder holder;
                        holder = mediaListView.findViewHolderForAdapterPosition(currentPosition);
                        if (holder instanceof MediaItemViewModel) {
                            MediaPlayerTextureView textureView = ((MediaItemViewModel) holder).getPlayerView();
                            if (textureView != null) {
                                textureView.setEnabled(true);
                            }
                            if (mediaDetailController != null && mediaDetailController.getPlayer() != null) {
                                mediaDetailController.getPlayer().startAutoPlay();
                            }
                        }
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                ToastUtils.showToast(message);
            }

            @Override
            public void onToggle(boolean refreshing) {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                // Stops playback and rebinds every row; the spinner is cleared only when
                // refreshing is false. If any of the four objects is missing, the callback does
                // nothing.
                if (mediaAdapter != null && footViewManager != null && refreshLayout != null && mediaDetailController != null) {
                    mediaDetailController.getPlayer().stopPlayback();
                    footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                    mediaAdapter.notifyDataSetChanged();
                    if (!refreshing) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onStateUpdated(boolean noPlayback, int prev, int current, @NonNull MediaData mediaData) {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                // Without the list, data source or host listener the whole update is dropped,
                // including the onMediaChanged call at the end.
                if (mediaListView == null || mediaDataSource == null || mediaListener == null) {
                    return;
                }
                mediaListView.scrollToPosition(current);

                // In the noPlayback case the controller moves to the new position, and if the
                // launch params ask for the comment section and the slide-up tip was shown, the
                // comment dialog is scheduled 800 ms later with this media's data id.
                if (noPlayback) {
                    if (mediaDetailController != null) {
                        mediaDetailController.setCurrentPosition(current);
                    }
                    if (launchParams.comment.openCommentSection && SlideUpTipManager.isTipShown(getActivity())) {
                        Message msg = handler.obtainMessage(MSG_SHOW_COMMENT_DIALOG);
                        msg.obj = mediaData.getDataId();
                        handler.sendMessageDelayed(msg, 800);
                    }
                } else if (prev != current) {
                    clearCommentDialog();
                    RecyclerView.ViewHolder holder = mediaListView.findViewHolderForAdapterPosition(current);
                    if (holder instanceof MediaItemViewModel) {
                        MediaPlayerTextureView textureView = ((MediaItemViewModel) holder).getPlayerView();
                        if (textureView != null) {
                            textureView.setEnabled(true);
                            mediaDetailController.getPlayer().startAutoPlay();
                        }
                    }
                }
                // The host hears about every update that passes the guards, whichever branch ran.
                mediaListener.onMediaChanged(mediaData);
            }

            @Override
            public void onHide() {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void setLocked(boolean locked) {
                // Shows the empty view while locked and removes it from layout otherwise.
                if (locked) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResume() {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void setMuted(boolean silent) {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (footViewManager != null) {
                    // Stops the spinner only when the list has no basic items; the no-more-data
                    // footer appears only when silent is false.
                    if (refreshLayout != null && mediaAdapter != null && mediaAdapter.getBasicItemCount() == 0) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (!silent) {
                        footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
                    }
                }
            }

            @Override
            public void onPause() {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                // Shows the footer's loading state only when load-more is enabled and it isn't
                // already loading, so a repeated call does nothing.
                if (footViewManager != null
                        && footViewManager.isLoadMoreEnable() && !footViewManager.isLoading()) {
                    footViewManager.showLoading();
                }
            }

            @Override
            public void onStart() {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (footViewManager != null) {
                    footViewManager.showRetryToRefresh();
                }
            }

            @Override
            public void onStop() {
                // Rebinds rows and then leaves the screen; this callback has no activity check of
                // its own, and exitDetail does that check itself before finishing.
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                }
                exitDetail();
            }

            @Override
            public void onRefresh() {
                if (!ActivityUtils.isActivityValid(getActivity())) {
                    return;
                }
                if (unlikeTipsView != null) {
                    // Reveals the unlike tips placed by initUnlikeTips.
                    unlikeTipsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDestroy() {
                if (mediaDetailController != null && mediaDetailController.getPlayer() != null) {
                    // Stops the player when the data source reports destruction.
                    mediaDetailController.getPlayer().stop();
                }
            }

            @Override
            public void onCurrentMediaDeleted() {
                if (mediaDetailController != null && mediaDetailController.getPlayer() != null) {
                    // Restarts autoplay after the current media is deleted, so the next row can
                    // play.
                    mediaDetailController.getPlayer().startAutoPlay();
                }
            }
        }, params);
    }

    /**
     * 清除评论框
     */
    private void clearCommentDialog() {
        // Drops only the reference, so the next showCommentDialog creates a new CommentFragment;
        // it neither hides nor detaches an attached one, which onPositionChanged does with
        // hideSheet first.
        commentFragment = null;
    }

    /**
     * 检查评论框是否显示
     */
    private boolean isCommentShowing() {
        // True only when a fragment is cached and reports itself attached; a cached but detached
        // fragment counts as not showing.
        return commentFragment != null && commentFragment.isFragmentAttached();
    }

    /**
     * Stores params under "params", the key onCreate reads back; LaunchParams must be Serializable
     * to go into the Bundle.
     */
    public static MediaDetailFragment newInstance(@NonNull LaunchParams params) {
        MediaDetailFragment fragment = new MediaDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 退出作品详情界面
     */
    public void exitDetail() {
        // Pauses playback first, even when the activity is already invalid; then asks
        // ActivityStackManager to finish activities by this activity's class name and, if it
        // reports 0, finishes this activity directly.
        if (mediaDetailController != null) {
            mediaDetailController.setPaused(true);
        }
        if (ActivityUtils.isActivityValid(getActivity())) {
            if (ActivityStackManager.finishActivitiesByName(getActivity().getClass().getName()) == 0) {
                getActivity().finish();
            }
        }
    }

    /**
     * Host callback; while null, actions 1 and 2 are dropped and onItemUpdated and onStateUpdated
     * do nothing at all.
     */
    private OnMediaChangeListener mediaListener;

    public void setMediaListener(OnMediaChangeListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Passes the visibility to the data source's setRefreshing and hides an attached comment sheet
     * on every change.
     */
    public void onVisibilityChanged(boolean shown) {
        if (mediaDataSource != null) {
            mediaDataSource.setRefreshing(shown);
        }
        if (isCommentShowing()) {
            commentFragment.hideSheet();
        }
    }

    /**
     * Returns true when the back key is consumed: an attached comment panel handles it first,
     * otherwise the screen exits if enableClickBackFinish is set; other keys and an invalid
     * activity return false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (!ActivityUtils.isActivityValid(getActivity()) || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        if (isCommentShowing()) {
            commentFragment.handleBackPress();
            return true;
        } else if (launchParams.extra.enableClickBackFinish) {
            exitDetail();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            launchParams = (LaunchParams) args.getSerializable("params");
        }

        // Without params the screen exits at once. On recreation, a CommentFragment already in the
        // dialog container is adopted, given this fragment as parent and the scroll listener, so
        // back handling and isCommentShowing see it.
        if (launchParams == null) {
            exitDetail();
        } else if (savedInstanceState != null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fl_media_detail_dialog);
            if (fragment != null && fragment instanceof CommentFragment) {
                commentFragment = (CommentFragment) fragment;
                commentFragment.setParentFragment(this);
                commentFragment.setScrollListener(commentListener);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the data source must exist before initViews hands it to the adapter and
        // preloader, and addListener needs the controller that initViews creates.
        View root = inflater.inflate(R.layout.media_detail2_fragment, container, false);
        mediaDataSource = createMediaDataSource(getActivity(), launchParams);
        initUnlikeTips(root);
        initViews(root);
        addListener(mediaDetailController);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a pending comment-dialog message so it cannot fire after the view is gone;
        // onScrollEnd and removeListener pair with onScrollStart and addListener.
        handler.removeCallbacksAndMessages(null);
        if (mediaDataSource != null) {
            mediaDataSource.onScrollEnd();
        }
        removeListener(mediaDetailController);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the data source exists; onScrollStart comes before the first
        // notifyDataChanged.
        mediaDataSource.onScrollStart();
        mediaDataSource.notifyDataChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the view exists, hence the null check; the visibility goes to
        // setPaused unchanged.
        if (mediaDataSource != null) {
            mediaDataSource.setPaused(isVisibleToUser);
        }
    }

    /**
     * Host callbacks: onMediaChanged after each accepted state update, onMediaAction for item
     * actions 1 and 2, and onMediaFocused when the focused row's data changes.
     */
    public interface OnMediaChangeListener {
        void onMediaChanged(@NonNull MediaData data);
        void onMediaAction(@NonNull MediaData data, int action);
        void onMediaFocused(@NonNull MediaData data);
    }
}
