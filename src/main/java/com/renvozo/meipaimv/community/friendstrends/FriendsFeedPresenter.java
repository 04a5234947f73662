/*
 * Drives paging of the friends feed for a FeedListView. A cached list is read on a TaskExecutor
 * thread, then pages come from the network: logged-in users get the friends feed, others an
 * anonymous feed. FeedLoadCallback delivers results to feedCallback, which advances pageIndex,
 * remembers the last media id for the next request and posts the page to uiHandler, which calls
 * the view. Loading and list updates reach the view through uiHandler messages, while errors go to
 * it directly from feedCallback.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.FeedApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

class FriendsFeedPresenter {

    private static final String TAG = FriendsFeedPresenter.class.getSimpleName();

    /**
     * Next page to request, starting at 1; a refresh always asks for page 1 and afterwards sets
     * this to 2.
     */
    private final AtomicInteger pageIndex = new AtomicInteger(1);
    /**
     * Media id from the last feed of the latest page that had one; 0 means none is known yet.
     */
    private final AtomicLong lastMediaId = new AtomicLong(0);

    private final static int pageSize;
    private final static int firstPageSize;

    /**
     * Number of load requests made; passed along with anonymous feed requests.
     */
    private int loadCount;
    /**
     * Set by markPending and cleared only through setLoadPending; refresh(true) reads it.
     */
    private boolean loadPending;
    private boolean suspended = false;
    private final FeedListView listener;

    public FriendsFeedPresenter(FeedListView listener) {
        this.listener = listener;
    }

    private static final int MSG_HIDE_LOADING = 0;
    private static final int MSG_SHOW_REFRESHING = 1;
    private static final int MSG_UPDATE_LIST = 2;
    private static final int MSG_NOTIFY_FEEDS_PAGE_LOADED = 3;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    listener.hideLoading();
                    break;
                case MSG_SHOW_REFRESHING:
                    listener.showRefreshing();
                    break;
                case MSG_UPDATE_LIST:
                    listener.showFeedList((List<FeedMVBean>) msg.obj);
                    break;
                case MSG_NOTIFY_FEEDS_PAGE_LOADED:
                    // arg1 is 1 for an appended page and 0 for a refresh.
                    listener.showFeedPage((List<FeedMVBean>) msg.obj, msg.arg1 == 1);
                    listener.hideLoading();
                    break;
            }
        }
    };

    @MainThread
    public void loadCachedFeeds() {
        // Reset to 1 before reading the cache; if the cache holds feeds they count as page 1, so
        // the next request asks for page 2.
        pageIndex.set(1);
        TaskExecutor.execute(new NamedTask(TAG) {
            @Override
            public void run() {
                ArrayList<FeedMVBean> feedMVs = LocalDataManager.getInstance().getFeeds();
                if(feedMVs!=null && !feedMVs.isEmpty()) {
                    pageIndex.addAndGet(1);
                }
                // The cached list, possibly null or empty, is shown on the main thread.
                uiHandler.obtainMessage(MSG_UPDATE_LIST, feedMVs).sendToTarget();
            }
        });
    }

    private void markPending() {
        loadPending = true;
        uiHandler.obtainMessage(MSG_SHOW_REFRESHING).sendToTarget();
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public void refresh(boolean fromNotification) {
        if (fromNotification) {
            int unreadCount = PushInfoStore.getUnreadFriendFeedCount(MeiPaiApplication.getInstance().getApplicationContext());
            // A notification refresh is skipped only when a load is already pending and no unread
            // friend feeds are recorded; for example, pending with 3 unread still marks pending
            // again.
            if (!isLoadPending() || unreadCount > 0) {
                markPending();
            }
        } else {
            markPending();
        }
    }

    public void onLoadEnd() {
        uiHandler.obtainMessage(MSG_HIDE_LOADING).sendToTarget();
    }

    public void loadMore(boolean isRefresh) {
        // Counts every call, refreshes included, before the request is made.
        loadCount++;
        requestPage(isRefresh);
    }

    private void requestPage(boolean isRefresh) {
        long prevUntilTime = System.currentTimeMillis();
        boolean isLoggedIn = AccessTokenKeeper.isLoggedIn();
        FeedLoadCallback callback = new FeedLoadCallback(feedCallback, isRefresh, isLoggedIn);
        // The local pageIndex shadows the field: 1 for a refresh, otherwise the stored next page.
        int pageIndex = isRefresh ? 1 : this.pageIndex.get();
        if (isLoggedIn) {
            FeedApi feedApi = new FeedApi(AccessTokenKeeper.getOauthBean());
            ApiParams parameters = new ApiParams();
            // A later page is keyed on the last media id once one is known; a refresh, or any
            // request before an id is known, sends the page index through setPageSize instead.
            if (!isRefresh && lastMediaId.get() > 0) {
                parameters.setSize(lastMediaId.get());
            } else {
                parameters.setPageSize(pageIndex);
            }
            parameters.setTimestamp(prevUntilTime);
            feedApi.getFriendFeed(parameters, callback);
        } else {
            // Anonymous requests are made with an empty OauthBean.
            MediaApi mediaApi = new MediaApi(new OauthBean());
            mediaApi.getAnonymousFeeds(pageIndex, loadCount, callback);
        }
    }

    private FeedLoadCallback.Listener feedCallback = new FeedLoadCallback.Listener() {


        @Override
        public void onError(ErrorBean error, APIException exception) {
            FriendsFeedPresenter.this.onLoadEnd();
            listener.showError(error, exception);
            listener.updateEmptyState();
        }

        @Override
        public void onResult(boolean isRefresh, boolean isLoggedIn, ArrayList<FeedMVBean> feeds) {
            // Example: a refresh sets pageIndex to 2, the next loadMore asks for page 2, and its
            // result moves pageIndex to 3.
            if (isRefresh) {
                pageIndex.set(2);
            } else {
                pageIndex.addAndGet(1);
            }
            int size = feeds != null ? feeds.size() : 0;
            if(size >0) {
                // Only the last feed's media id is kept, so an empty page, or one whose last feed
                // has no media id, leaves the previous id in place.
                FeedMVBean feed = feeds.get(size - 1);
                if (feed != null) {
                    if (feed.getMediaBean()!=null && feed.getMediaBean().getId() != null) {
                        lastMediaId.set(feed.getMediaBean().getId());
                    }
                }
            }
            // An empty anonymous refresh only hides loading and leaves the current list; every
            // other result, empty or not, is delivered as a page.
            if (isRefresh && !isLoggedIn && size == 0) {
                FriendsFeedPresenter.this.onLoadEnd();
            } else {
                Message msg = uiHandler.obtainMessage(MSG_NOTIFY_FEEDS_PAGE_LOADED);
                msg.arg1 = isRefresh ? 0 : 1;
                msg.obj = feeds;
                msg.sendToTarget();
            }
        }
    };

    public void setLoadPending(boolean loadPending) {
        this.loadPending = loadPending;
    }

    public boolean isLoadPending() {
        return loadPending;
    }

    public int getLoadSize() {
        // Logged-in users get firstPageSize, others pageSize; both are reduced by
        // ListCallback.loadSlack in the static block below.
        return AccessTokenKeeper.isLoggedIn() ? firstPageSize : pageSize;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    static {
        pageSize = 6 - ListCallback.loadSlack;
        firstPageSize = 20 - ListCallback.loadSlack;
    }
}
