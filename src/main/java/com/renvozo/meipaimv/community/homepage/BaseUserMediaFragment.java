/*
 * Base for the media tabs shown inside a user homepage. The parent fragment must implement
 * HomepageView, whose host view owns the pull-to-refresh widget. This fragment owns a
 * RecyclerListView with a spacer header and a FootViewManager footer, and inflates its content
 * view once, reusing it when the view is recreated. Reaching the last item leads to loadMore;
 * subclasses fetch data in requestData and then call the refresh and footer helpers here.
 */
package com.renvozo.meipaimv.community.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.log.LogManager;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.ClickGuard;
import com.renvozo.meipaimv.community.feedline.tag.FeedSpacing;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.lang.reflect.Field;

public abstract class BaseUserMediaFragment extends BaseFragment {
    protected StaggeredGridLayoutManager layoutManager;
    //空对象有可能出现
    protected HomepageView homepage;
    /**
     * Drives the footer's loading, retry and no-more-data states; it is null until
     * initRecyclerView runs, which is why the public helpers check it.
     */
    protected FootViewManager footViewManager;
    protected int pageSize = 12;
    protected RecyclerListView recyclerView;
    /**
     * volatile so that a write on one thread is seen by reads on others.
     */
    protected volatile long requestUid;
    /**
     * Inflated once and kept across view recreations; see onCreateView.
     */
    protected View contentView;

    /**
     * 获取宿主 HomepageView
     */
    private void initHomepage() {
        // Resolved only once; if the parent fragment is not a HomepageView, homepage stays null
        // and an error is logged.
        if (homepage == null) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof HomepageView) {
                homepage = (HomepageView) fragment;
            } else {
                LogManager.error("Homepage", "parentFragment is not instanceOf ResourceVisitor");
            }
        }
    }

    /**
     * Does nothing when no host homepage was found.
     */
    protected void showTip(@StringRes int res) {
        if (homepage != null) {
            homepage.showMessage(res);
        }
    }

    protected abstract void initViews(View view);

    private void initRecyclerView() {
        recyclerView = (RecyclerListView) contentView.findViewById(R.id.recycler_listview);
        //去掉越界效果
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        //屏蔽掉默认的动画效果
        recyclerView.setItemAnimator(null);
        recyclerView.setOnLastItemVisibleChangeListener(mOnLastItemListener);
        View headerView = new View(getContext());
        // The spacer height is the status bar height minus the grid divider; e.g. a 72 px status
        // bar and a 12 px divider give a 60 px header.
        int topLayoutHeight = StatusBarUtils.getStatusBarHeight() -
                BaseApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.double_colums_divider);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight);
        headerView.setLayoutParams(params);
        recyclerView.addHeaderView(headerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onScrollStateChanged2(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onScrolled2(recyclerView, dx, dy);
            }
        });
        // The footer draws its loading spinner and text in white.
        footViewManager = FootViewManager.creator(recyclerView, new ClickGuard());
        footViewManager.setUIOptions(new FootViewManager.FooterViewUIOptions()
                .buildLoadingDrawableColors(Color.WHITE)
                .buildTextColor(Color.WHITE)
        );
        // Two columns, vertical; GAP_HANDLING_NONE means the manager does not move items between
        // spans to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    }

    /**
     * Empty hooks called from the scroll listener registered in initRecyclerView; subclasses
     * override them to react to scrolling.
     */
    protected void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
    }

    protected void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
    }

    /**
     * Requires homepage to be resolved.
     */
    protected void setPullMode(PullToRefreshBase.Mode mode) {
        homepage.getHostView().getPullRefreshView().setMode(mode);
    }

    /**
     * Allows pulling only from the top and puts the footer in its no-more-data state.
     */
    protected void enableRefreshFromTop() {
        if (null != recyclerView && null != homepage) {
            homepage.getHostView().getPullRefreshView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
        }
    }

    /**
     * Mode BOTH is set only when the real item count is within ListCallback.loadSlack of a
     * multiple of 20; e.g. 38 items give 38 % 20 = 18, which qualifies when loadSlack is at least
     * 2. Otherwise the pull mode is left as it was; the footer is reset to no-foot either way.
     */
    protected final void updatePullMode() {
        if (null != recyclerView && null != homepage) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (null != adapter) {
                // For a HeaderFooterAdapter, getBasicItemCount leaves header and footer views out
                // of the count.
                int realCount = (adapter instanceof HeaderFooterAdapter) ?
                        ((HeaderFooterAdapter) adapter).getBasicItemCount() :
                        adapter.getItemCount();
                if (realCount % 20 >= 20 - ListCallback.loadSlack) {
                    homepage.getHostView().getPullRefreshView().setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
            footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
        }
    }

    private RecyclerListView.LastItemVisibleChangeListener mOnLastItemListener = new RecyclerListView.LastItemVisibleChangeListener() {
        @Override
        public void onLastItemVisibleChanged(boolean show) {
            if (show) {
                // Ignored before the recycler and footer exist, while a load is running, or when
                // load-more is disabled.
                if (null == recyclerView || null == footViewManager || footViewManager.isLoading() || !footViewManager.isLoadMoreEnable()) {
                    return;
                }
                // Counts real items by removing header and footer views; with one header, one
                // footer and an adapter count of 2, nothing is loaded.
                if (recyclerView.getAdapter().getItemCount() - recyclerView.getHeaderViewsCount() - recyclerView.getFooterViewsCount() >= 1) {
                    loadMore();
                }
            }
        }
    };

    /**
     * Answers with homepage.isLoggedIn(); scrollToTop below depends on it and needs homepage to be
     * set.
     */
    protected boolean isCurrentTab() {
        return homepage.isLoggedIn();
    }

    public void scrollToTop() {
        if (isCurrentTab() && recyclerView != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * When offline, the footer switches to its retry state instead of loading.
     */
    private void loadMore() {
        if (NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
            homepage.getHostView().getPullRefreshView().setRefreshing(false);
        } else {
            footViewManager.showRetryToRefresh();
        }
    }

    protected UserBean getHostUser() {
        return homepage.getUser();
    }

    /**
     * Returns -1 when the host has no user or the user has no id.
     */
    public long getUserId() {
        UserBean userBean = getHostUser();
        return userBean != null && userBean.getId() != null ? userBean.getId() : -1;
    }

    public String getUserName() {
        return homepage != null ? homepage.getUserName() : null;
    }

    /**
     * The uid > 0 test keeps a missing login, or the -1 from getUserId, from ever matching.
     */
    protected boolean isSelf() {
        long uid = AccessTokenKeeper.getOauthBean().getUid();
        return uid > 0 && uid == getUserId();
    }

    /**
     * True while either the footer is loading or the host's pull-to-refresh is running.
     */
    public boolean isRefreshing() {
        return (footViewManager != null && footViewManager.isLoading())
                || (homepage != null && homepage.getHostView().getPullRefreshView().isRefreshing());
    }

    public void stopRefresh() {
        if (homepage != null) {
            homepage.getHostView().getPullRefreshView().onRefreshComplete();
        }
    }

    public void enableLoadMore() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
        }
    }

    public void showRetry() {
        if (footViewManager != null) {
            footViewManager.showRetryToRefresh();
        }
    }

    public void hideRetry() {
        if (footViewManager != null) {
            footViewManager.hideRetryToRefresh();
        }
    }

    public void showLoading() {
        if (footViewManager != null) {
            footViewManager.showLoading();
        }
    }

    public void hideLoading() {
        if (footViewManager != null) {
            footViewManager.hideLoading();
        }
    }

    public void refreshHost() {
        if (null != homepage) {
            homepage.showHeader();
        }
    }

    /**
     * Shows the host header before ending the pull-to-refresh animation.
     */
    public void finishRefresh() {
        refreshHost();
        stopRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the host early; onCreateView tries again if none was found here.
        initHomepage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On view recreation the cached view is first removed from its old parent, because Android
        // refuses to add a view that already has one; none of the init steps run again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_user_media_tab, container, false);
            // Runs before initViews and initData, so recyclerView and footViewManager are already
            // set when they run.
            initRecyclerView();
            initViews(contentView);
            initData();
            initHomepage();
            homepage.refreshHeader();
            // The first requestData(false, false, ...) runs here only when homepage.isSelf() is
            // true.
            if (homepage.isSelf()) {
                requestData(true, false, FeedSpacing.getInstance());
            }
        }
        return contentView;
    }



    public abstract void onVisibleChanged(boolean isVisibleToUser);

    public abstract boolean shouldRefresh(boolean isLoadMore);

    public abstract void requestData(boolean isLoadMore, boolean fromPull, FeedSpacing feedSpacing);

    protected abstract void initData();

    public RecyclerListView getRecyclerView() {
        return recyclerView;
    }

    public abstract void onDataReady();

    public abstract int getMediaCount(long userId);

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, clears the Fragment's private mFragmentManager field by reflection; any
        // failure, such as the field not existing, is printed and ignored.
        detachFragmentManager();
    }

    private void detachFragmentManager() {
        try {
            Field mFragmentManager = Fragment.class.getDeclaredField("mFragmentManager");
            mFragmentManager.setAccessible(true);
            mFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to MTPermission with this fragment as the receiver.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }
}
