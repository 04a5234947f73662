/*
 * Runs one tab of the friends list: a swipe-to-refresh layout, a RecyclerListView with a
 * FriendsAdapter, a footer for loading more, and an error view. The constructor wires them all to
 * a presenter built with a data source chosen by Factory. The inner ViewCallback turns the
 * presenter's events into changes on those same views. Callers must call start, which installs the
 * row factory and then refreshes, and must call unregister once the view is gone.
 */
package com.renvozo.meipaimv.community.friends.section.list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.core.OnClickToRetryLoadListener;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.ClickGuard;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.section.list.source.FriendsDataSource;
import com.renvozo.meipaimv.community.friends.section.list.source.MyFriendsSource;
import com.renvozo.meipaimv.community.friends.section.list.source.OtherFriendsSource;
import com.renvozo.meipaimv.community.friends.section.viewholder.FansViewHolder;
import com.renvozo.meipaimv.community.friends.section.viewholder.FollowsViewHolder;
import com.renvozo.meipaimv.community.friends.section.viewholder.UserViewHolder;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NotificationTipsUtil;
import com.renvozo.meipaimv.util.proxy.ViewProxy;
import com.renvozo.support.widget.RecyclerListView;

public class FriendsPage {
    private final FragmentActivity activity;
    private final int pageType;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerListView listView;
    private final FriendsErrorView errorView;
    private final FriendsContract.Presenter presenter;
    private final FriendsAdapter adapter;
    private final FootViewManager footView;

    private FriendsPage(@NonNull FragmentActivity activity, @NonNull Fragment fragment,
                        @NonNull FriendsLaunchParams launchParams, @NonNull View root,
                        @NonNull FriendsDataSource dataSource, int pageType) {
        this.activity = activity;
        this.pageType = pageType;
        this.refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_friends);
        this.listView = (RecyclerListView) root.findViewById(R.id.rlv_friends);
        this.listView.setLayoutManager(new LinearLayoutManager(this.activity));
        // Item animations are turned off, so changed rows are redrawn without animation.
        this.listView.setItemAnimator(null);
        // The retry listener reads presenter only when tapped, after the constructor has assigned
        // it.
        this.errorView = new FriendsErrorView(this.activity, launchParams, root, this.pageType, new FriendsErrorView.RetryListener() {
            @Override
            public void onRetry() {
                // Taps that ToastUtils.isFastClick reports as fast are dropped, so they do not
                // start extra refreshes.
                if (!com.renvozo.meipaimv.base.ToastUtils.isFastClick()) {
                    presenter.refresh();
                }
            }
        });

        // The presenter is created before the adapter and footer but is not registered until both
        // exist.
        this.presenter = FriendsPresenter.create(activity,
                (FriendsContract.View2) ViewProxy.get(activity, new ViewCallback()), dataSource, pageType, launchParams);

        // The adapter reads its rows from the presenter, so the presenter must exist first.
        this.adapter = new FriendsAdapter(fragment, this.listView, this.presenter);

        ClickGuard guard = new ClickGuard();
        this.footView = FootViewManager.creator(this.listView, new OnClickToRetryLoadListener() {
            @Override
            public void onClick(View view) {
                // Footer retry taps reach loadMore only when the ClickGuard condition passes.
                if (guard.isConditionPass()) {
                    presenter.loadMore();
                }
            }
        });
        this.footView.setUIOptions(new FootViewManager.FooterViewUIOptions()
                .buildLoadingDrawableColors(Color.WHITE)
                .buildTextColor(Color.WHITE));

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while the footer is loading, so it does not start a refresh
                // during a load-more.
                if (!footView.isLoading()) {
                    presenter.refresh();
                }
            }
        });

        this.listView.setAdapter(adapter);
        this.listView.setOnLastItemVisibleChangeListener(new RecyclerListView.LastItemVisibleChangeListener() {
            @Override
            public void onLastItemVisibleChanged(boolean isVisible) {
                // Paging starts only when the last row comes into view, no refresh is running, the
                // footer still allows loading more, and it is not already loading.
                if (isVisible && !refreshLayout.isRefreshing() && footView.isLoadMoreEnable() && !footView.isLoading()) {
                    presenter.loadMore();
                }
            }
        });

        // Registering last means any callback it triggers finds the adapter, footer and refresh
        // layout already set up.
        this.presenter.register();
    }

    private FriendsAdapter.HolderFactory createHolderFactory(Context context, int pageType) {
        return new FriendsAdapter.HolderFactory() {
            @Override
            public UserViewHolder create(ViewGroup parent, int viewType) {
                // Type 0 is PAGE_TYPE_FANS; every other page type gets the follows row, and the
                // adapter's view type is not used.
                return pageType == 0 ? createFansHolder(context, parent) : createFollowsHolder(context, parent);
            }
        };
    }

    private UserViewHolder createFollowsHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_follow_item, parent, false);
        return new FollowsViewHolder(view, new FollowsViewHolder.FollowsActionListener() {
            @Override
            public void onItemClick(@NonNull UserBean user) {
                openHomepage(user);
            }

            @Override
            public void onFollowClick(@NonNull UserBean user) {
                // Follow taps are ignored once the activity is gone.
                if (ActivityUtils.isActivityAlive(activity) && presenter != null) {
                    presenter.follow(user);
                }
            }
        });
    }

    private UserViewHolder createFansHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_fans_item, parent, false);
        return new FansViewHolder(view, new FansViewHolder.FansActionListener() {
            @Override
            public void onItemClick(@NonNull UserBean user) {
                openHomepage(user);
            }

            @Override
            public void onFollowClick(@NonNull UserBean user) {
                if (ActivityUtils.isActivityAlive(activity) && presenter != null) {
                    presenter.follow(user);
                }
            }
        });
    }

    /**
     * The holder factory must be installed before the refresh fills the list, because the adapter
     * has no other way to create rows.
     */
    public void start() {
        this.adapter.setHolderFactory(createHolderFactory(activity, pageType));
        this.presenter.refresh();
    }

    /**
     * Does nothing once the activity is gone; otherwise it opens the user's homepage.
     */
    public void openHomepage(@NonNull UserBean user) {
        if (ActivityUtils.isActivityAlive(activity)) {
            HomepageLaunchParams.Builder builder = new HomepageLaunchParams.Builder(user);
            // Each tab passes its own statistics source to the homepage launch, while any other
            // page type leaves it unset.
            switch (pageType) {
                case FriendsLaunchParams.PAGE_TYPE_FANS:
                    //粉丝
                    builder.setStatisticsFrom(7);
                    break;
                case FriendsLaunchParams.PAGE_TYPE_FOLLOWS:
                    //关注
                    builder.setStatisticsFrom(6);
                    break;
                default:
                    break;
            }
            HomepageLauncher.launch(activity, builder.build());
        }
    }

    public void unregister() {
        this.presenter.unregister();
    }

    public void refresh() {
        this.presenter.refresh();
    }

    /**
     * Implements View2 for this page. The presenter receives it wrapped by ViewProxy.get, and each
     * method updates only this page's views.
     */
    private class ViewCallback implements FriendsContract.View2 {

        @Override
        public void onItemChanged(int index) {
            adapter.notifyItemChanged(index);
        }

        @Override
        public void onItemsInserted(int start, int size) {
            // Rows from a page load are inserted without rebinding existing ones, and the footer's
            // loading and retry states are cleared.
            adapter.notifyItemRangeInserted(start, size);
            footView.hideLoading();
            footView.hideRetryToRefresh();
        }

        @Override
        public void onDataChanged() {
            // A full data change ends any refresh, re-enables pulling, rebinds all rows and calls
            // the error view's showEmpty.
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
            errorView.showEmpty();
        }

        @Override
        public void onRefreshEnd() {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onRefreshStart() {
            // A refresh removes the footer and any retry prompt before the spinner is shown.
            footView.hideRetryToRefresh();
            footView.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onLoadMoreStart() {
            footView.showLoading();
        }

        @Override
        public void onLoadMoreEnd() {
            footView.hideLoading();
            // Ending a load-more marks the footer as having no more data.
            footView.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
        }

        @Override
        public void onLoadMoreFailed(String msg) {
            ToastUtils.showText(msg);
            // The message is always shown, but the retry prompt appears only while the footer
            // still allows loading more.
            if (footView.isLoadMoreEnable()) {
                footView.showRetryToRefresh();
            }
        }

        @Override
        public void onRefreshFailed(boolean showError, String msg) {
            ToastUtils.showText(msg);
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            // The showError flag decides whether the error view is shown, and pulling is
            // re-enabled in both cases.
            if (showError) {
                errorView.showError();
            }
        }

        @Override
        public void onRefreshSucceeded() {
            // The error view is hidden before the rows rebind, so a successful refresh after a
            // failure shows the list again.
            errorView.hideError();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }


        @Override
        public void onNetworkError() {
            // A network error only shows a toast; the list and refresh state are left as they are.
            ToastUtils.showTextRes(R.string.error_network);
        }

        @Override
        public void onShowFollowTips() {
            NotificationTipsUtil.showFollowTips(activity, activity.getSupportFragmentManager());
        }

        @Override
        public void onLoginRequired() {
            // A login requirement reported by the presenter opens the login screen from this
            // activity.
            LoginLauncher.launch(activity);
        }

    }

    public static class Factory {

        /**
         * PAGE_TYPE_FOLLOWS uses OtherFriendsSource, while fans and any other value use
         * MyFriendsSource.
         */
        private static FriendsDataSource createDataSource(int pageType) {
            return pageType == FriendsLaunchParams.PAGE_TYPE_FOLLOWS ? new OtherFriendsSource() : new MyFriendsSource();
        }

        public static FriendsPage create(@NonNull FragmentActivity activity, @NonNull Fragment fragment,
                                         @NonNull FriendsLaunchParams launchParams, @NonNull View root, int pageType) {
            // Each page gets a fresh data source instance.
            return new FriendsPage(activity, fragment, launchParams, root, createDataSource(pageType), pageType);
        }

    }
}
