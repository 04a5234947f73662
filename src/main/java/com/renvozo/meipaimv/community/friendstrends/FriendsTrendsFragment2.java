/*
 * Shows the friends' trends feed in a two-column staggered grid, with swipe-to-refresh at the top
 * and a footer that pages from the bottom. loadFeeds checks the network and then asks
 * feedListener, a presenter built with this fragment as its FeedListView, to load. Results come
 * back through showFeedList, showFeedPage, showError and hideLoading, which update the adapter,
 * the footer and the empty or error views. mediaDetailSection exposes the feed as MediaData to the
 * media detail screen and is told of each load and error. The root view is inflated once and
 * reused on later onCreateView calls. Hiding, showing, resuming and pager visibility each
 * un-suspend the presenter and reload cached feeds.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.FeedUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.emptyview.EmptyViewController;
import com.renvozo.meipaimv.community.event.EventCallback;
import com.renvozo.meipaimv.community.event.EventSubscriber;
import com.renvozo.meipaimv.community.feedline.ClickGuard;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.feedline.tag.FeedSpacing;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaDataFactory;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.LocalMediaListController;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListProvider;
import com.renvozo.meipaimv.community.state.PlaybackState;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.MediaState;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ScreenUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.support.widget.RecyclerListView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsTrendsFragment2 extends BaseFragment
        implements FeedListView, EventCallback, FriendsTrendsHost {

    public final static String TAG = FriendsTrendsFragment2.class.getName();

    /**
     * Empty view bound to the root in initView; clearFeeds shows it and updateEmptyState hides it
     * once the adapter has items.
     */
    private final EmptyViewController feedStore = new EmptyViewController();

    private RecyclerListView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FootViewManager footViewManager;
    private FriendsFeedAdapter feedAdapter;
    /**
     * Created lazily, only when the list is empty, no account is logged in and the network is
     * down.
     */
    private FriendsErrorController emptyViewHelper;

    /**
     * Exposed through getFeedData. removeMedia, updateUser, scrollToFeed and the media list
     * provider read it, while showFeedList and showFeedPage pass the presenter's list straight to
     * the adapter.
     */
    private final FeedList feedData = new FeedList();

    /**
     * Holds the media used by handleAction and the from-scroll flag checked in onCreateView; it is
     * reset on most visibility and action paths.
     */
    private final PlaybackState mediaStore = new PlaybackState();

    private final FriendsFeedPresenter feedListener = new FriendsFeedPresenter(this);

    private ViewGroup networkErrorLayout;

    /**
     * Uid of the logged-in account, or 0 when logged out or after clearData.
     */
    private long currentUserId;

    private final EventSubscriber eventSubscriber = new EventSubscriber(this);

    private View rootView;

    private final Handler handler = new Handler();

    public LocalMediaListController mediaDetailSection = new LocalMediaListController(new MediaListProvider() {
        @Override
        public void clear() {
            // When the footer still allows paging, the next page is requested; otherwise the
            // controller is told to reload from what it already has.
            if (footViewManager != null && footViewManager.isLoadMoreEnable()) {
                loadFeeds(false);
            } else {
                mediaDetailSection.reload();
            }
        }

        @Override
        public void onMediaRemoved(MediaData mediaData) {
            // Scrolls the grid to the item whose media id matches the removed entry.
            scrollToFeed(mediaData.getDataId());
        }

        @Override
        public List<MediaData> getMediaList() {
            // Returns null before initView has created the adapter; afterwards it converts the
            // current feedData.
            return feedAdapter != null ? MediaDataFactory.toMediaDataFromFeeds(feedData.getFeeds()) : null;
        }
    });

    public static FriendsTrendsFragment2 newInstance() {
        return new FriendsTrendsFragment2();
    }

    /**
     * Builds the view tree only on the first call, because rootView is kept, and later calls
     * change nothing.
     */
    private void initView(LayoutInflater inflater, @Nullable ViewGroup container) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.friends_trends_fragment, container, false);

            networkErrorLayout = (ViewGroup) rootView.findViewById(R.id.fl_network_error);
            feedStore.bindView(rootView);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight();
            // The spinner's end offset is the top tab height plus the status bar, so it is drawn
            // below the bar laid over the list.
            int refreshTop = refreshLayout.getResources()
                    .getDimensionPixelOffset(R.dimen.main_top_tab_height) + statusBarHeight;

            refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset(), refreshTop);

            recyclerView = (RecyclerListView) rootView.findViewById(R.id.recycler_listview);
            footViewManager = FootViewManager.creator(recyclerView, new ClickGuard());
            footViewManager.setUIOptions(new FootViewManager.FooterViewUIOptions()
                    .buildLoadingDrawableColors(Color.WHITE)
                    .buildTextColor(Color.WHITE));

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    FriendsTrendsFragment2.this.loadFeeds(true);
                }
            });

            feedAdapter = new FriendsFeedAdapter(this, recyclerView, false, this);
            recyclerView.setOnLastItemVisibleChangeListener(
                    new RecyclerListView.LastItemVisibleChangeListener() {
                        @Override
                        public void onLastItemVisibleChanged(boolean lastItemVisible) {
                            // Paging starts only when the last item shows, no swipe refresh is
                            // running, the footer is idle and paging is still allowed. When
                            // offline, the footer shows retry and the media section gets a paging
                            // error instead of a request being sent.
                            if (lastItemVisible && !refreshLayout.isRefreshing()
                                    && footViewManager != null) {
                                if (!footViewManager.isLoading() && footViewManager.isLoadMoreEnable()) {
                                    if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
                                        footViewManager.showRetryToRefresh();
                                        mediaDetailSection.notifyError(false,
                                                null,
                                                null);
                                    } else {
                                        loadFeeds(false);
                                    }
                                }
                            }
                        }
                    });

            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            // StaggeredGridLayoutManager is not a LinearLayoutManager, which decides the first
            // test in onPageShow.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(feedAdapter);
            FeedSpacing.getInstance().applyDecoration(recyclerView);

            Space placeholder = new Space(rootView.getContext());
            // This header pushes every feed item down one adapter position; scrollToFeed adds
            // getHeaderViewsCount to correct for it.
            int placeHolderHeight = StatusBarUtils.getStatusBarHeight() + DensityUtils.dp2px(50.0F);
            placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeHolderHeight));
            recyclerView.addHeaderView(placeholder);

            adjustForNotch();
        }
    }

    /**
     * An empty or null action only refreshes the load state. The one known action opens media
     * detail for the stored media, along with the media around it from mediaDetailSection; any
     * other string just updates the load state. The finally block resets mediaStore even if the
     * launch throws.
     */
    private void handleAction(@Nullable String action) {
        if (TextUtils.isEmpty(action)) {
            updateLoadState();
            mediaStore.reset();
            return;
        }
        try {
            switch (action) {
                case "ACTION_FRIENDS_TRENDS_ENTER_MEDIA_DETAIL":
                    MediaBean mediaBean = mediaStore.getMedia();
                    MediaData mediaData = new MediaData(mediaBean.getId(), mediaBean);
                    MediaDetailLauncher.launch(this,
                            new LaunchParams
                                    .LaunchParamsBuilder(mediaBean.getId(), mediaDetailSection.getSurroundingMedia(mediaData))
                                    .setSignalTowerId(mediaDetailSection.ownerId)
                                    .build());
                    break;
                default:
                    break;
            }
            updateLoadState();
        } finally {
            mediaStore.reset();
        }
    }

    /**
     * Gathers the media of non-null feeds in order, skipping feeds without media. For example,
     * [feed with m1, null, feed without media] yields [m1]. If nothing is found, the list stays
     * null and is passed as null.
     */
    private void cacheMedia(List<FeedMVBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        List<MediaBean> mediaBeanList = null;
        int size = data.size();
        FeedMVBean feedMVBean;
        MediaBean mediaBean;
        for (int i = 0; i < size; i++) {
            feedMVBean = data.get(i);
            if (feedMVBean == null) {
                continue;
            }
            mediaBean = feedMVBean.getMediaBean();
            if (mediaBean == null) {
                continue;
            }
            if (mediaBeanList == null) {
                mediaBeanList = new ArrayList<>();
            }
            mediaBeanList.add(mediaBean);
        }
        VideoPreloader.preloadAll(mediaBeanList);
    }

    /**
     * 加载关注的视频列表
     *
     * @param isFreshFeed true表示刷新，false表示加载更多
     */
    private void loadFeeds(boolean isFreshFeed) {
        // Offline, loading is ended, the retry footer is shown only when paging, and the media
        // section gets the error with the same refresh flag. Online, a refresh hides the retry
        // footer. Paging instead disables swipe refresh while the footer shows loading, so the two
        // loads cannot start together until hideLoading re-enables it.
        if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
            feedListener.onLoadEnd();
            if (!isFreshFeed && footViewManager != null) {
                footViewManager.showRetryToRefresh();
            }

            showNoNetwork2();
            mediaDetailSection.notifyError(isFreshFeed, null, null);
        } else {
            if (isFreshFeed) {
                if (footViewManager != null) {
                    footViewManager.hideRetryToRefresh();
                }
            } else {
                if (footViewManager != null) {
                    refreshLayout.setEnabled(false);
                    footViewManager.showLoading();
                }
            }
            feedListener.loadMore(isFreshFeed);
        }
    }

    private void initUserId() {
        Activity activity = getActivity();
        // Runs only from the first onCreateView; it returns without loading while the fragment is
        // not attached to a live activity.
        if (activity == null || activity.isFinishing() || !isAdded() || isDetached()) {
            return;
        }

        if (AccessTokenKeeper.isLoggedIn()) {
            currentUserId = AccessTokenKeeper.getOauthBean().getUid();
        } else {
            currentUserId = 0;
        }

        feedListener.loadCachedFeeds();
    }

    /**
     * disable bottom load can not trigger server load more when user scroll the bottom of list
     */
    private void disableBottomLoad() {
        if (footViewManager != null) {
            // Mode 2 shows the "no more data" footer, which stops paging from the bottom. The
            // value 3 in enableBottomLoad allows it again.
            footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
        }
    }

    /**
     * enable bottom load can trigger server load more when user scroll the bottom of list
     */
    private void enableBottomLoad() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
        }
    }

    /**
     * Because isPageActive always returns true, this depends only on isResumed. A resumed fragment
     * loads cached feeds now. Otherwise the presenter is suspended, so the next show in
     * onHiddenChanged, setUserVisibleHint or onPageShow un-suspends it and loads them.
     */
    private void updateLoadState() {
        if (isPageActive() && isResumed()) {
            feedListener.loadCachedFeeds();
        } else {
            feedListener.setSuspended(true);
        }
    }

    private boolean isPageActive() {
        return true;
    }

    @Override
    public void removeMedia(long mediaId) {
        // The adapter is rebound from feedData only when FeedList reports that something was
        // removed.
        if (feedData.removeFeed(mediaId)
                && feedAdapter != null) {
            feedAdapter.setItems(feedData.getFeeds(), false);
        }
    }

    /**
     * 处理用户登录事件
     *
     * @param userState 用户登录事件
     */
    @Override
    public void handleLogin(UserState userState) {
        // Items are cleared first so the empty state reflects the new account. getOauthBean is
        // read directly, so a login must already be stored. After the refresh or suspend, the
        // event's message is run as an action, for example opening media detail.
        if (feedAdapter != null) {
            feedAdapter.clearItems();
        }
        updateEmptyState();
        currentUserId = AccessTokenKeeper.getOauthBean().getUid();
        feedListener.setLoadPending(false);
        if (isPageActive() && isResumed()) {
            feedListener.refresh(false);
        } else {
            feedListener.setSuspended(true);
        }
        handleAction(userState.getMessage());
    }

    @Override
    public void updateComment(MediaState mediaState) {
        MediaBean mediaBean = mediaState.getMedia();
        if (mediaBean != null && feedAdapter != null) {
            feedAdapter.updateMedia(mediaBean);
        }
    }

    @Override
    public void updateFollow(UserFlags userFlags) {
    }

    @Override
    public void updateLike(LikeChangeEvent mediaHolder) {
        MediaBean mediaBean = mediaHolder.getMedia();
        if (mediaBean != null && feedAdapter != null) {
            feedAdapter.updateMedia(mediaBean);
        }
    }

    @Override
    public void showError(ErrorBean errorBean, APIException exception) {
        // Always shows the retry footer and reports to the media section with the refresh flag set
        // to false.
        if (footViewManager != null) {
            footViewManager.showRetryToRefresh();
        }
        mediaDetailSection.notifyError(false, errorBean, exception);
    }

    @Override
    public void updateMedia(MediaBean mediaBean) {
    }

    @Override
    public void updateUser(UserBean userBean) {
        // The adapter is rebound only when FeedList reports that a feed's user changed.
        if (feedData.updateUser(userBean)
                && feedAdapter != null) {
            feedAdapter.setItems(feedData.getFeeds(), false);
        }
    }

    @Override
    public void showFeedList(List<FeedMVBean> feedMVBeans) {
        Activity activity = getActivity();
        // Ignores results that arrive while the activity is gone or finishing. After the list is
        // shown, the presenter is asked to refresh with true.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        cacheMedia(feedMVBeans);
        if (feedAdapter != null) {
            feedAdapter.setItems(feedMVBeans, false);
        }
        updateEmptyState();
        feedListener.refresh(true);
    }

    @Override
    public void showFeedPage(List<FeedMVBean> feedMVBeans, boolean isPagingUpToRefresh) {
        // A null page counts as 0 items. When the result is not a paged load, bottom loading is
        // turned on. A paged load shorter than the page size hits the else-if, which calls
        // disableBottomLoad (mode 2). For example, with a page size of 20, a 20-item page leaves
        // the mode as it was, while a 7-item page calls disableBottomLoad.
        int size = feedMVBeans != null ? feedMVBeans.size() : 0;
        cacheMedia(feedMVBeans);
        if (!isPagingUpToRefresh) {
            enableBottomLoad();
        } else if (size < feedListener.getLoadSize()) {
            disableBottomLoad();
        }
        if (feedAdapter != null) {
            feedAdapter.setItems(feedMVBeans, isPagingUpToRefresh);
        }
        // The flag is the inverse of isPagingUpToRefresh, so a refresh reports true and a page
        // reports false.
        mediaDetailSection.notifyLoaded(!isPagingUpToRefresh,
                MediaDataFactory.toMediaDataFromFeeds(feedMVBeans));

        updateEmptyState();
    }

    @Override
    public void refreshData(boolean clearBefore) {
        this.feedListener.refresh(clearBefore);
    }

    @Override
    public MediaListController getMediaSection() {
        return mediaDetailSection;
    }

    /**
     * Searches feedData linearly and acts on the first feed whose media id matches. The adapter
     * position is the header count plus the index; for example, with one header and a match at
     * index 4, position 5 is used. A laid-out view is scrolled by its top offset so it lands at
     * the top; otherwise the list smooth-scrolls to the position.
     */
    public void scrollToFeed(long mediaId) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        if (recyclerView == null || feedAdapter == null) {
            return;
        }
        List<FeedMVBean> feedMVBeans = feedData.getFeeds();
        if (feedMVBeans == null) {
            return;
        }

        int headerPosition = recyclerView.getHeaderViewsCount();
        int size = feedMVBeans.size();
        FeedMVBean feedMVBean;
        for (int i = 0; i < size; i++) {
            feedMVBean = feedMVBeans.get(i);
            if (feedMVBean == null) {
                continue;
            }
            if (FeedUtils.getFeedMediaId(feedMVBean) == mediaId) {
                View mediaView = recyclerView.getLayoutManager().findViewByPosition(headerPosition + i);
                if (mediaView != null) {
                    recyclerView.smoothScrollBy(0, mediaView.getTop());
                } else {
                    recyclerView.smoothScrollToPosition(i + headerPosition);
                }

                break;
            }
        }
    }

    /**
     * Shows the empty view.
     */
    public void clearFeeds() {
        feedStore.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing before initView. This undoes what loadFeeds set: swipe refresh is enabled
        // again, the spinner stops, and the footer's loading and retry views are hidden.
        if (footViewManager == null || refreshLayout == null) {
            return;
        }
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        footViewManager.hideLoading();
        footViewManager.hideRetryToRefresh();
    }

    @Override
    public void showRefreshing() {
        // Skipped while the footer is paging, so a refresh never overlaps a page load.
        // setRefreshing(true) does not fire the OnRefreshListener, so loadFeeds is called
        // directly.
        if ((footViewManager != null && footViewManager.isLoading()) || refreshLayout == null) {
            return;
        }
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        loadFeeds(true);
    }

    @Override
    public FeedList getFeedData() {
        return feedData;
    }

    public void showNoNetwork2() {
        showNoNetwork();
    }

    @Override
    public void updateEmptyState() {
        // With items, both the empty view and the error view are hidden. An empty list shows the
        // empty view when logged in. When logged out, it shows the network error only if offline;
        // logged out and online, nothing changes.
        if (feedAdapter == null) {
            return;
        }
        long itemCount = feedAdapter.getBasicItemCount();
        if (itemCount == 0) {
            if (AccessTokenKeeper.isLoggedIn()) {
                clearFeeds();
            } else {
                if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
                    if (emptyViewHelper == null) {
                        emptyViewHelper = new FriendsErrorController();
                    }
                    emptyViewHelper.showError(networkErrorLayout);
                }
            }
        } else {
            feedStore.hide();
            if (emptyViewHelper != null) {
                emptyViewHelper.hideError();
            }
        }
    }

    @Override
    public void clearData() {
        // Returns the fragment to a logged-out baseline. Setting from-scroll to true makes the
        // next onCreateView that reuses rootView end the presenter's load. Suspending the
        // presenter makes the next show reload cached feeds.
        if (feedAdapter != null) {
            feedAdapter.clearItems();
        }
        mediaStore.reset();
        mediaStore.setFromScroll(true);
        feedListener.onLoadEnd();
        currentUserId = 0;
        feedListener.setLoadPending(false);
        feedListener.setLoadCount(0);
        feedListener.setSuspended(true);
    }

    @Override
    public void adjustForNotch() {
        // Skipped unless the activity is alive and the fragment is added; initView calls this
        // while the view is being created.
        if (!ActivityUtils.isActivityAlive(getActivity()) || isDetached() || !isAdded()) {
            return;
        }

        ScreenUtils.applyNotchPadding(rootView, true, true);
    }

    @Override
    public void showNewFeedHint() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scrollToTop() {
        // The jump to position 0 happens only when the list has children, but the presenter
        // refresh runs either way.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.smoothScrollBy(0, 0);
            recyclerView.scrollToPosition(0);
        }

        feedListener.refresh(false);
    }

    public void scrollToTop2() {
        scrollToTop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is tied to onCreate and onDestroy rather than to the view, so events still
        // update the kept rootView while it is detached.
        EventBus.getDefault().register(eventSubscriber);
        mediaDetailSection.register();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so the kept root is detached from its old container
        // before being returned. removeViewInLayout avoids requesting a layout pass.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeViewInLayout(rootView);
            }
            if (mediaStore.isFromScroll()) {
                feedListener.onLoadEnd();
            }
            mediaStore.setFromScroll(false);
            return rootView;
        }
        initView(inflater, container);
        initUserId();

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(eventSubscriber);
        mediaDetailSection.unregister();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //------------------------------------------------------------
    // 可见性管理
    //------------------------------------------------------------

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Every hide or show resets mediaStore. On show, a suspended presenter resumes with cached
        // feeds. When PlayTimeRecorder.shouldSkip(1) holds and the network is up, the list jumps
        // to the top and refreshes.
        super.onHiddenChanged(hidden);

        mediaStore.reset();
        if (!hidden) {
            if (feedListener.isSuspended()) {
                feedListener.setSuspended(false);
                feedListener.loadCachedFeeds();
            }
            if (PlayTimeRecorder.shouldSkip(1)
                    && NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
                scrollToTop();
            }
        }
    }

    private void onPageShow() {
        // With the staggered grid set in initView, the instanceof test fails, so this branch
        // always releases the player. A skip from PlayTimeRecorder takes priority over resuming a
        // suspended presenter.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                || feedAdapter.getBasicItemCount() <= 0) {
            PlayerHolder.releasePlayer();
        }

        if (feedAdapter != null && isPageActive()) {
            if (PlayTimeRecorder.shouldSkip(1)) {
                if (NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
                    scrollToTop();
                }
            } else if (feedListener.isSuspended()) {
                feedListener.setSuspended(false);
                feedListener.loadCachedFeeds();
            }
        }
    }

    @Override
    public void onResume() {
        // The state is read before super.onResume runs, so the switch acts on the value from
        // before this resume.
        int state = getFragmentState();
        super.onResume();
        switch (state) {
            case 1:
            case 2:
            case 4:
                onPageShow();
                break;
            default:
                break;
        }

        mediaStore.reset();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors onHiddenChanged for pager visibility. It can run before onCreateView because
        // feedListener is built with the fragment and scrollToTop checks recyclerView for null.
        if (isVisibleToUser) {
            if (feedListener.isSuspended()) {
                feedListener.setSuspended(false);
                feedListener.loadCachedFeeds();
            }
            if (PlayTimeRecorder.shouldSkip(1)
                    && NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
                scrollToTop();
            }
        }
    }
}
