/*
 * Shows one user's media as a paged feed under a profile header, fetches pages from FeedApi and
 * keeps them in step with app-wide events. initData builds the adapter, and shouldRefresh asks for
 * the next page from the cursor in requestUid. MediaListCallback passes the response back through
 * setItems, setCursor, onDataReady and the pull mode. mediaSection shares the adapter's beans with
 * the media detail list, asks for more through its clear callback, and is told of each load and
 * error. EventBus and mediaSection are registered in onCreate and released in onDestroy.
 */
package com.renvozo.meipaimv.community.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FeedApi;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.ItemHolder;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.UserBeanCopier;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.feedline.tag.FeedSpacing;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaDataFactory;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.LocalMediaListController;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListProvider;
import com.renvozo.meipaimv.community.scroll.RecyclerViewScrollUtils;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.MediaState;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ListUtil;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomepageFragment2 extends BaseUserMediaFragment {

    /**
     * Null until initData runs, so each user of it checks for null first.
     */
    private HomepageAdapter adapter;

    private Handler handler = new Handler();

    /**
     * Takes the media with this id out of the list and always returns 0, whatever the input.
     */
    @Override
    public int getMediaCount(long mediaId) {
        if (adapter != null) {
            adapter.removeItem(mediaId, false);
        }
        return 0;
    }


    /**
     * The user id is stored in the fragment arguments under "args_uid", so it is kept when the
     * fragment is re-created.
     */
    public static HomepageFragment2 newInstance(long id) {
        HomepageFragment2 fragment = new HomepageFragment2();
        Bundle bundle = new Bundle();
        bundle.putLong("args_uid", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        // mediaSection is passed as the adapter's data source, so a row click builds its
        // surrounding media from this fragment's mediaSection.
        adapter = new HomepageAdapter(this, recyclerView, mediaSection, getHostUser()) {
            @Override
            protected void bindHeader(RecyclerView.ViewHolder holder) {
                if (homepage != null && homepage.getHomepage() != null) {
                    HomepageHeadFragment homepageHeadFragment = homepage.getHomepage().getHeadFragment();
                    if (homepageHeadFragment != null) {
                        // The head fragment goes into the header row's own view id as its
                        // container. commitAllowingStateLoss lets this run during binding even
                        // after the fragment's state has been saved. Each rebind replaces the
                        // fragment again under the same tag.
                        getChildFragmentManager().beginTransaction()
                                .replace(holder.itemView.getId(), homepageHeadFragment, "HomepageHeadFragment")
                                .commitAllowingStateLoss();
                    }
                }
            }
        };
        adapter.setPaused(true);
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
        // Once the list is idle at its end, the current touch is cancelled through
        // RecyclerViewScrollUtils. onScrolled2 repeats this check on every scroll step.
        if (RecyclerViewScrollUtils.isIdleAtEnd(recyclerView)) {
            RecyclerViewScrollUtils.cancelTouch(recyclerView);
        }
    }

    @Override
    protected void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled2(recyclerView, dx, dy);
        if (RecyclerViewScrollUtils.isIdleAtEnd(recyclerView)) {
            RecyclerViewScrollUtils.cancelTouch(recyclerView);
        }

        // Every scroll step also refreshes the homepage's action buttons, provided the homepage
        // and its inner homepage exist.
        if (homepage != null && homepage.getHomepage() != null) {
            homepage.getHomepage().updateActionButtons();
        }
    }

    @Override
    public void setPullMode(PullToRefreshBase.Mode mode) {
        super.setPullMode(mode);
    }

    /**
     * Sends no request despite its name. It only installs the layout manager and attaches the
     * adapter with spacing, and does nothing until both recyclerView and adapter exist.
     */
    @Override
    public void requestData(boolean refresh, boolean isFromCollectionPage, FeedSpacing feedSpacing) {
        if (recyclerView != null && adapter != null) {
            recyclerView.setLayoutManager(layoutManager);
            feedSpacing.setAdapterWithSpacing(recyclerView, adapter);
        }
    }

    /**
     * Sends a page request and returns true. It returns false, with nothing sent, when there is
     * neither a positive user id nor a non-empty user name. The id wins over the name: with id 0
     * and a name, the name goes in as the title.
     */
    @Override
    public boolean shouldRefresh(boolean isPullUp) {
        boolean bool = false;
        long id = getUserId();
        String userName = getUserName();
        if (id > 0 || !TextUtils.isEmpty(userName)) {
            bool = true;
            ApiParams params = new ApiParams();
            if (id > 0) {
                params.setSourceId(id);
            } else if (!TextUtils.isEmpty(userName)) {
                params.setTitle(userName);
            }

            // a pull-up request starts from the beginning, otherwise continue from the stored cursor
            final long sinceId = isPullUp ? 0 : requestUid;
            params.setSize(sinceId);
            params.setPage(pageSize);
            OauthBean token = AccessTokenKeeper.getOauthBean();
            // The callback receives sinceId as its maxId and the user id as its sinceId. A maxId
            // of 0 there therefore marks a request from the start.
            MediaListCallback request = new MediaListCallback(this, isPullUp, sinceId, id);
            new FeedApi(token).getUserMedia(params, request);
        }
        return bool;
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // mediaSection is notified on every visibility change, with the visibility flag as its
        // first argument.
        mediaSection.notifyError(isVisible, null, null);
        // The basic count includes the profile row. A count of 1 therefore means no media, and the
        // homepage is told the list is empty.
        if (adapter != null
                && homepage != null
                && adapter.getBasicItemCount() - adapter.getHeaderCount2() == 0) {
            homepage.onMediaListEmpty();
        }
    }

    /**
     * The stored cursor is what the next non-pull-up shouldRefresh sends as sinceId.
     */
    public void setCursor(long id) {
        requestUid = id;
    }

    /**
     * Scrolls to the first feed item with this media id. Nothing happens if the activity is gone,
     * the adapter has no items, or no item matches.
     */
    public void scrollToMedia(long mediaId) {
        if (ActivityUtils.isActivityAlive(getActivity()) && recyclerView != null && adapter != null) {
            List<ItemHolder> feedItems = adapter.getItemList();
            if (feedItems != null) {
                // Feed index 0 sits after the list's header views and the profile row. With one
                // header view and the profile row, feed item 2 is adapter position 4.
                final int initialPosition = adapter.getHeaderCount() + adapter.getHeaderCount2();
                for (int position = 0; position < feedItems.size(); position++) {
                    ItemHolder item = feedItems.get(position);
                    if (item != null) {
                        MediaBean media = item.getMedia();
                        if (media != null && media.getId() != null && media.getId() == mediaId) {
                            // A row that is already laid out is scrolled by its top offset, so it
                            // lands at the top of the list. Otherwise the list smooth-scrolls
                            // until that position comes into view.
                            View view = recyclerView.getLayoutManager().findViewByPosition(initialPosition + position);
                            if (view != null) {
                                recyclerView.smoothScrollBy(0, view.getTop());
                            } else {
                                recyclerView.smoothScrollToPosition(initialPosition + position);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A comment change replaces the matching media in the adapter. Like and unlock events below do
     * the same update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventCommentChange(MediaState event) {
        if (event != null) {
            MediaBean mediaBean = event.getMedia();
            if (mediaBean != null) {
                if (adapter != null) {
                    adapter.updateMedia(mediaBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLikeChange(LikeChangeEvent event) {
        if (event != null) {
            MediaBean mediaBean = event.getMedia();
            if (mediaBean != null) {
                if (adapter != null) {
                    adapter.updateMedia(mediaBean);
                }
            }
        }
    }

    /**
     * A login state change rebinds rows from the first visible position onward, using the
     * adapter's basic count as the range length.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLogin(UserState event) {
        if (adapter != null) {
            adapter.notifyItemRangeChanged(recyclerView.getFirstVisiblePosition(), adapter.getBasicItemCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUnLockMedia(MediaHolder event) {
        if (event != null) {
            // Events that arrive while the activity is missing or finishing are ignored before any
            // update.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            MediaBean mediaBean = event.getMedia();
            if (mediaBean != null) {
                if (adapter != null) {
                    adapter.updateMedia(mediaBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUpdateMyInfo(UserHolder event) {
        // Runs only on the viewer's own homepage. The updated user's info is copied into the
        // author of every media whose author id matches. The whole list is redrawn only if at
        // least one author was updated.
        if (isSelf() && event != null && event.getUser() != null) {
            if (adapter != null) {
                boolean bUpdate = false;
                List<MediaBean> mediaBeans = adapter.getAllBeans();
                if (ListUtil.isNotEmpty(mediaBeans)) {
                    UserBean tempUser = event.getUser();
                    if (tempUser != null && tempUser.getId() != null) {
                        long userId = tempUser.getId().longValue();
                        for (MediaBean mediaBean : mediaBeans) {
                            UserBean user = mediaBean.getUser();
                            if (null != user && user.getId() != null && user.getId().longValue() == userId) {
                                bUpdate = true;
                                UserBeanCopier.copyUserInfo(user, tempUser);
                            }
                        }
                    }
                }
                if (bUpdate) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations pair with the unregister calls in onDestroy. Both EventBus and
        // mediaSection must be released there.
        EventBus.getDefault().register(this);
        mediaSection.register();
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are dropped before teardown.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        mediaSection.unregister();
        super.onDestroy();
    }

    /**
     * Called after each parsed page. When only the profile row is left it shows the empty state;
     * otherwise it finishes the refresh.
     */
    @Override
    public void onDataReady() {
        if (adapter != null && adapter.getBasicItemCount() - adapter.getHeaderCount2() == 0) {
            initVisitor();
        } else {
            finishRefresh();
        }
    }

    /**
     * Shows the empty state: scrolls to the top, stops refreshing and allows only a pull from the
     * start. The tip appears only when the host user has an id and there is no media; a missing
     * adapter counts as zero media.
     */
    public void initVisitor() {
        scrollToTop();
        stopRefresh();
        setPullMode(PullToRefreshBase.Mode.PULL_FROM_START);

        UserBean user = getHostUser();
        if (user != null && user.getId() != null && (adapter != null ? (adapter.getBasicItemCount() - adapter.getHeaderCount2()) : 0) == 0) {
            showTip(isSelf() ? R.string.empty_mv_in_myhomepage : R.string.no_videoes);
        }
    }

    public void initRecyclerView() {
        super.updatePullMode();
    }

    public void loadMore() {
        super.enableRefreshFromTop();
    }

    /**
     * Links this fragment to the media detail list. getMediaList hands out the adapter's beans,
     * onMediaRemoved scrolls this list to the given media, and clear asks for more media.
     */
    public LocalMediaListController mediaSection = new LocalMediaListController(new MediaListProvider() {
        @Override
        public void clear() {
            // With load-more on and no network, an error is reported. When online, the next page
            // is requested from the cursor, and reload is used only if shouldRefresh could not
            // send a request. With load-more off, reload is called directly.
            if (footViewManager != null
                    && footViewManager.isLoadMoreEnable()) {
                if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getInstance())) {
                    mediaSection.notifyError(false, null, null);
                } else if (!shouldRefresh(false)) {
                    mediaSection.reload();
                }
            } else {
                mediaSection.reload();
            }
        }

        @Override
        public void onMediaRemoved(MediaData mediaData) {
            scrollToMedia(mediaData.getDataId());
        }

        @Override
        public List<MediaData> getMediaList() {
            // Stays null when the adapter does not exist yet.
            List<MediaData> mediaDataList = null;
            if (adapter != null) {
                mediaDataList = MediaDataFactory.toMediaDataList(adapter.getAllBeans());
            }
            return mediaDataList;
        }
    });

    /**
     * Handles the response for one page of user media. It holds the fragment weakly, and
     * getFragment returns null once the fragment is collected or its activity is gone or
     * finishing. A late response therefore changes nothing on screen.
     */
    private static final class MediaListCallback extends ApiRequest<MediaBean> {

        final private WeakReference<HomepageFragment2> fragmentRef;

        private boolean isRefresh;

        /**
         * Given the call in shouldRefresh, maxId holds the request cursor and sinceId holds the
         * user id. The handlers below use maxId == 0 to tell a first-page request from a later
         * one.
         */
        private final long maxId, sinceId;

        MediaListCallback(HomepageFragment2 fragment2, boolean isRefresh, long maxId, long sinceId) {
            fragmentRef = new WeakReference<>(fragment2);
            this.isRefresh = isRefresh;
            this.maxId = maxId;
            this.sinceId = sinceId;
        }

        private HomepageFragment2 getFragment() {
            if (fragmentRef != null) {
                HomepageFragment2 fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    return fragment;
                }
            }
            return null;
        }

        @Override
        public void onListSuccess(int responseCode, ArrayList<MediaBean> mediaList) {
            HomepageFragment2 fragment = getFragment();
            if (fragment != null) {
                // Videos are preloaded for every response, but the list is saved locally only for
                // requests with a non-zero cursor.
                VideoPreloader.preloadAll(mediaList);
                if (mediaList != null && maxId > 0) {
                    LocalDataManager.getInstance().saveMediaList(mediaList, false);
                }
            }

        }

        @Override
        public void onError(final APIException e) {
            // This toast is shown even when the fragment is gone, because it comes before the
            // getFragment check.
            if (!TextUtils.isEmpty(e.getErrorType())) {
                ToastUtils.showText(e.getErrorType());
            }

            HomepageFragment2 fragment2 = getFragment();
            if (fragment2 != null) {
                // The count excludes the profile row, and a missing adapter counts as empty.
                int count = fragment2.adapter != null ? fragment2.adapter.getBasicItemCount() - fragment2.adapter.getHeaderCount2() : 0;
                if (count == 0) {
                    fragment2.initVisitor();
                }
                fragment2.stopRefresh();
                // Retry is offered only when the failed request had a cursor.
                if (maxId > 0) {
                    fragment2.showRetry();
                }

                fragment2.mediaSection.notifyError(maxId == 0, null, e);
            }

        }

        @Override
        public void onServerError(final ErrorBean bean) {
            if (!TextUtils.isEmpty(bean.getError())) {
                ToastUtils.showText(bean.getError());
            }
            HomepageFragment2 fragment = getFragment();
            if (fragment != null) {
                // Unlike onError, this shows the empty state whatever number of items is already
                // loaded.
                fragment.initVisitor();
                fragment.stopRefresh();
                if (maxId > 0) {
                    fragment.showRetry();
                }
                switch (bean.getError_code()) {
                    case 20102:
                        // These calls assume the homepage view and its homepage are non-null.
                        fragment.homepage.getHomepage().reloadData();
                        break;
                    case 20104:
                        fragment.homepage.getHomepage().showError(bean.getError());
                        break;
                    default:
                        break;
                }
                fragment.mediaSection.notifyError(maxId == 0, bean, null);
            }
        }

        @Override
        public void onListParsed(int responseCode, final ArrayList<MediaBean> mediasList) {
            // Runs before the fragment check, so it happens even when the fragment is gone.
            PlayTimeRecorder.recordTime(2);
            HomepageFragment2 fragment2 = getFragment();
            if (fragment2 != null) {
                if (fragment2.adapter != null) {
                    // A refresh replaces the list, and any other load appends to it. The cursor is
                    // then read from the new last item, so an appended empty page leaves the
                    // cursor unchanged.
                    boolean isAppended = !isRefresh;
                    fragment2.adapter.setItems(mediasList, isAppended);

                    fragment2.setCursor(fragment2.adapter.getLastMediaId());
                    fragment2.onDataReady();
                    int size = mediasList == null ? 0 : mediasList.size();
                    boolean empty = size < 1;
                    // A page with no items allows only a pull from the start; otherwise both
                    // directions are allowed. For example, an appended page of 0 items gives
                    // PULL_FROM_START and then loadMore, and every other case goes through
                    // initRecyclerView.
                    fragment2.setPullMode(empty ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);

                    if (isAppended && empty) {
                        fragment2.loadMore();
                    } else {
                        fragment2.initRecyclerView();
                    }
                }
                // The detail list is told of the page even when the adapter is null, with maxId ==
                // 0 marking a first-page load.
                fragment2.mediaSection.notifyLoaded(maxId == 0, MediaDataFactory.toMediaDataList(mediasList));

                fragment2.hideRetry();
                fragment2.stopRefresh();
            }

        }
    }

}
