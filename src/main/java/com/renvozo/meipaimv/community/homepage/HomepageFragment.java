/*
 * Shows a user's homepage: a media list child fragment, a swipe-to-refresh layout, and a top bar
 * with back, more and follow buttons that fade in once the header scrolls away. loadUserAsync
 * resolves the user off the main thread from the launch params, then posts a message to
 * mainHandler. That handler creates the child fragments, wires the buttons, applies the user and
 * schedules the first refresh 300 ms later. Refreshes go through requestData, which checks the
 * network and the model before driving the shared head callback and the presenter.
 * HomepageEventSubscriber feeds bus events back in between onCreate and onDestroy.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.community.homepage.dependencies.HomepageDependencies;
import com.renvozo.meipaimv.community.homepage.data.HomepageRefreshConfig;
import com.renvozo.meipaimv.community.homepage.data.HomepageUserLoader;
import com.renvozo.meipaimv.community.homepage.presenter.HeadCallbackForwarder;
import com.renvozo.meipaimv.community.homepage.presenter.HomepageHeadCallback;
import com.renvozo.meipaimv.community.homepage.presenter.HomepagePresenter;
import com.renvozo.meipaimv.community.homepage.profile.UserProfileLabelController;
import com.renvozo.meipaimv.community.homepage.view.HomepageHostView;
import com.renvozo.meipaimv.community.homepage.view.PullRefreshView;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailGate;
import com.renvozo.meipaimv.community.widget.FollowAnimButton;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.ScreenUtils;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HomepageFragment extends BaseFragment implements
        View.OnClickListener,
        HomepageHostView,
        PullRefreshView,
        HomepageView {

    /**
     * Read from the "params" argument in onCreate. The executor thread later reads userName or
     * userBean from it.
     */
    private HomepageLaunchParams launchParams;
    private SwipeRefreshLayout refreshLayout;
    private View leftMenuBg;
    private ImageView leftMenuButton;
    private ImageView moreButton;
    private FollowAnimButton followButton;
    private TextView noUserView;
    private TextView noNetworkView;
    private TextView errorOrEmptyView;
    private View rootView;

    /**
     * When set, a tap on the back button calls this instead of finishing the activity.
     */
    private View.OnClickListener leftMenuClickListener;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private HomepageEventSubscriber subscriber = new HomepageEventSubscriber(this);
    /**
     * loadUserAsync runs on this single worker thread. Its result comes back to the main thread
     * only through mainHandler.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The same instance goes into the presenter's dependencies, so requestData and the presenter
     * drive refresh state through one object.
     */
    private final HomepageHeadCallback headCallback = new HeadCallbackForwarder(this);
    private final HomepagePresenter presenter = new HomepagePresenter(new HomepageDependencies(this, headCallback));
    /**
     * When set and not allowed, tryRefreshOnVisible skips refreshing and isLoggedIn returns false.
     */
    private MediaDetailGate mediaDetailGate;

    /**
     * Becomes true only after a scheduled refresh has run, so tryRefreshOnVisible refreshes again
     * only after the first load. onCreate resets it.
     */
    private boolean initialRefreshPosted;

    @Nullable
    private HomepageHeadFragment headFragment;
    /**
     * Many methods check isAdded before calling into it, because it is committed asynchronously.
     */
    private BaseUserMediaFragment listFragment;
    private HomepageRefreshConfig refreshConfig = new HomepageRefreshConfig();

    /**
     * Creates the two child fragments at most once. It returns early if the activity is gone or
     * either fragment already exists, so a repeated handler message does not replace them. The
     * head fragment is created last, and its callers check isAdded before using it.
     */
    private void initFragments() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (null != headFragment || null != listFragment) {
            return;
        }
        UserBean user = presenter.getModel().getUser();
        // The list gets the user's id, or -1 when the user or its id is still unknown, for example
        // when only a screen name was given.
        long userId = user != null && user.getId() != null ? user.getId() : -1;
        // 初始化Media列表
        listFragment = HomepageFragment2.newInstance(userId);
        // This commit runs from a posted handler message, possibly after state has been saved.
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit would throw
        // at that point.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, listFragment, "HomepageListFragment")
                .commitAllowingStateLoss();

        // 结束刷新状态
        onRefreshComplete();
        // 上下拉刷新模式设置
        setMode(refreshConfig.getMode());

        // 初始化Media头
        headFragment = HomepageHeadFragment.newInstance();
    }

    private void bindClickListeners() {
        leftMenuButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    /**
     * Does nothing before initViews has found refreshLayout. The flag is set after requestData
     * returns, even when requestData returned early.
     */
    private void scheduleInitialRefresh() {
        if (refreshLayout != null) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData(PullToRefreshBase.Mode.PULL_FROM_START);
                    initialRefreshPosted = true;
                }
            }, 300);
        }
    }

    /**
     * Runs on each pull refresh, login and logout, but only while the activity is alive.
     */
    private void registerPresenter() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            presenter.register();
        }
    }

    /**
     * 判断头部是否已收起：列表第一项滑出超过一半高度，或已不在屏幕内
     */
    private boolean isHeaderCollapsed() {
        RecyclerListView recyclerView = getRecyclerListView();

        if (recyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // The item checked is the first row after the header views, at adapter position
            // getHeaderViewsCount().
            View headerView = staggeredGridLayoutManager.findViewByPosition(recyclerView.getHeaderViewsCount());
            if (headerView != null) {
                if (headerView.getTop() < 0) {
                    // Height is halved with integer division. For example, at height 400 a top of
                    // -250 gives 250 > 200, which counts as collapsed, while a top of -150 does
                    // not.
                    return -headerView.getTop() > headerView.getHeight() / 2;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        // A missing list or a layout manager other than staggered counts as expanded, so the
        // top-bar buttons stay hidden.
        return false;
    }

    /**
     * onCreate reads the params back from the "params" argument, so they must be Serializable.
     */
    public static HomepageFragment newInstance(@NonNull HomepageLaunchParams params) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        HomepageFragment fragment = new HomepageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives the single message from loadUserAsync. The order of the steps matters: the
     * fragments must exist before the user is applied, and requestData returns unless listFragment
     * is added. onDestroy drops any pending message.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (ActivityUtils.isActivityValid(getActivity()) && !isDetached()) {
                initFragments();
                bindClickListeners();
                loadUserData();
                scheduleInitialRefresh();
            }
        }
    };

    /**
     * 设置View显示/隐藏
     */
    private void setViewVisibility(final View view, int visibility) {
        // Returning when the view is already in the target state keeps repeated
        // updateActionButtons calls from restarting the fades.
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            view.animate().alpha(1f).setDuration(200).start();
        } else {
            // Hiding disables the view at once so it cannot be tapped while it fades. GONE is set
            // only at the end of the 200 ms fade.
            view.setEnabled(false);
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * A non-empty userName wins: only the screen name is stored, and loadUserData later asks the
     * presenter to load the user by it. Otherwise the passed UserBean takes followed_by and
     * following from the local row with the same id and becomes the model's user, which may be
     * null.
     */
    private void loadUserAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(launchParams.userName)) {
                    presenter.getModel().setScreenName(launchParams.userName);
                } else {
                    UserBean userBean = launchParams.userBean;
                    if (userBean != null && userBean.getId() != null) {
                        UserBean local = LocalDataManager.getInstance().getUserById(userBean.getId());
                        if (local != null) {
                            userBean.setFollowed_by(local.getFollowed_by());
                            userBean.setFollowing(local.getFollowing());
                        }
                    }
                    presenter.getModel().setUser(userBean);
                }
                // Both branches post exactly one message, which continues setup on the main
                // thread.
                mainHandler.obtainMessage(0).sendToTarget();
            }
        });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        int titleBarHeight = rootView.getResources().getDimensionPixelSize(R.dimen.top_action_bar_height);
        // The spinner's resting offset clears the status and title bars. For example, 60 px plus
        // 144 px puts it 204 px down.
        int offsetTop = statusBarHeight + titleBarHeight;
        refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset(), offsetTop);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });

        //未找到用户
        noUserView = (TextView) rootView.findViewById(R.id.tvw_no_user);

        //需要根据状态栏高度适配
        View titleView = rootView.findViewById(R.id.home_page_top_bar);
        // The cast requires the top bar's layout params to be MarginLayoutParams. The bar is
        // pushed down by the status bar height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = statusBarHeight;
            titleView.setLayoutParams(layoutParams);
        }
        //返回、关注和更多按钮
        leftMenuButton = (ImageView) rootView.findViewById(R.id.tvw_leftmenu);
        leftMenuBg = rootView.findViewById(R.id.v_leftmenu_bg);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_home_page_more);
        followButton = (FollowAnimButton) rootView.findViewById(R.id.btn_home_page_follow);

        //没有数据的错误提示
        errorOrEmptyView = (TextView) rootView.findViewById(R.id.tv_error_or_empty);

        //无网络布局
        noNetworkView = (TextView) rootView.findViewById(R.id.tv_error_no_network);
        // The subscriber re-applies this when the notch configuration changes.
        applyNotchPadding();
    }

    /**
     * Buttons are updated first. A known user is applied directly, or otherwise loaded by screen
     * name. With neither, nothing happens here, and requestData later shows the no-network state.
     */
    private void loadUserData() {
        updateActionButtons();
        UserBean userBean = presenter.getModel().getUser();

        if (userBean != null) {
            presenter.applyUser(userBean);
        } else {
            String screenName = presenter.getModel().getScreenName();
            if (!TextUtils.isEmpty(screenName)) {
                presenter.loadUser(screenName);
            }
        }

    }

    /**
     * Refreshes again only when the page is visible, the gate allows it, the first refresh has
     * already run, PlayTimeRecorder.shouldSkip(2) is true and the network is available. Any
     * refresh it makes is delayed 300 ms.
     */
    private void tryRefreshOnVisible() {
        boolean isDialogAllowed = mediaDetailGate == null || mediaDetailGate.isAllowed();
        if (getUserVisibleHint() && isDialogAllowed) {
            boolean needRefresh = initialRefreshPosted
                    && PlayTimeRecorder.shouldSkip(2);
            if (needRefresh
                    && NetworkUtils.isNetworkAvailable(MeiPaiApplication.getInstance())) {
                scheduleInitialRefresh();
            }
        }
    }

    public HomepagePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showMessage(int stringId) {
        hideNoNetwork();
        if (errorOrEmptyView != null) {
            errorOrEmptyView.setVisibility(View.VISIBLE);
            errorOrEmptyView.setText(stringId);
        }
    }

    public void setLeftMenuClickListener(View.OnClickListener listener) {
        leftMenuClickListener = listener;
    }

    @Override
    public void setUser(UserBean user) {
        presenter.getModel().setUser(user);
    }

    public void setMediaDetailGate(MediaDetailGate mediaDetailGate) {
        this.mediaDetailGate = mediaDetailGate;
    }

    @Override
    public void setMode(PullToRefreshBase.Mode mode) {
        refreshConfig.setMode(mode);
    }

    /**
     * The error state unregisters the presenter, hides the header actions and the follow and more
     * buttons, and shows the message in place of the no-network view.
     */
    @Override
    public void showError(String errorMsg) {
        presenter.unregister();
        if (headFragment != null && headFragment.isAdded()) {
            headFragment.hideActions();
        }

        if (errorOrEmptyView != null) {
            errorOrEmptyView.setText(errorMsg);
            errorOrEmptyView.setVisibility(View.VISIBLE);
        }

        if (followButton != null) {
            followButton.setVisibility(View.GONE);
        }

        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        hideNoNetwork();
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        // Does nothing once the activity is gone. Otherwise it re-reads the model's user, so
        // callers set the user first.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UserBean userBean = getUser();
        //更新关注按钮状态
        updateActionButtons();
        if (headFragment != null && headFragment.isAdded()) {
            headFragment.updateUser(userBean, visible);
        }
    }

    @Override
    public UserBean getUser() {
        return presenter.getModel().getUser();
    }


    public void updateHeaderUser(UserBean newUser) {
        // A null user is ignored. The list is told its data is ready only when the head fragment
        // is added too.
        if (headFragment != null && newUser != null && headFragment.isAdded()) {
            headFragment.updateVideoCount(newUser);
            if (listFragment != null && listFragment.isAdded()) {
                listFragment.onDataReady();
            }
        }
    }

    /**
     * Every refresh and load-more request goes through here. PULL_FROM_START means a refresh, and
     * any other mode, such as BOTH, is treated as load-more.
     */
    public void requestData(PullToRefreshBase.Mode mode) {
        if (!ActivityUtils.isActivityValid(getActivity()) || listFragment == null || !listFragment.isAdded()) {
            return;
        }
        // When offline, a refresh shows the no-network view and load-more shows the list's retry
        // row. Pulling stays enabled only after a failed refresh.
        if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getInstance())) {
            onRefreshComplete();
            if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                showNoNetwork();
            } else {
                listFragment.showRetry();
            }
            headCallback.setPullEnabled(mode == PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }

        hideNoNetwork();

        boolean isRefresh = mode == PullToRefreshBase.Mode.PULL_FROM_START;
        // 正在加载时只允许下拉刷新
        if (listFragment.isRefreshing() && !isRefresh) {
            return;
        }

        // A refresh re-enables load-more and shows the spinner. Load-more turns off swiping and
        // shows the list's loading row instead.
        if (isRefresh) {
            listFragment.enableLoadMore();
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
        } else {
            refreshLayout.setEnabled(false);
            listFragment.showLoading();
        }

        HomepageUserLoader loader = presenter.getModel();

        // Having neither a screen name nor a user is shown the same way as having no network.
        if (TextUtils.isEmpty(loader.getScreenName()) && loader.getUser() == null) {
            onRefreshComplete();
            showNoNetwork();
            return;
        }

        // A refresh also re-registers the presenter before telling the head callback it is
        // refreshing. Load-more passes false instead.
        if (isRefresh) {
            registerPresenter();
            headCallback.setRefreshing(true);
        } else {
            headCallback.setRefreshing(false);
        }
    }

    @Override
    public void setLoading(boolean enabled) {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public String getUserName() {
        return presenter.getModel().getScreenName();
    }

    @Override
    public void setRefreshing(boolean enabled) {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            if (enabled) {
                requestData(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                requestData(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    @Override
    public boolean isSelf() {
        Activity activity = getActivity();
        //noinspection RedundantIfStatement
        if (activity == null || activity.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isLoggedIn() {
        //noinspection RedundantIfStatement
        if (mediaDetailGate != null && !mediaDetailGate.isAllowed()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public HomepageHostView getHostView() {
        return this;
    }

    @Override
    public HomepageFragment getHomepage() {
        return this;
    }

    @Override
    public UserProfileLabelController getProfileController() {
        return headFragment != null ? headFragment.getProfileController() : null;
    }

    @Override
    public void onMediaListEmpty() {
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onDataReady();
        }
    }

    @Override
    public BaseUserMediaFragment getHeadCallback() {
        return listFragment;
    }

    public RecyclerListView getRecyclerListView() {
        return listFragment != null ? listFragment.getRecyclerView() : null;
    }

    @Override
    public PullRefreshView getPullRefreshView() {
        return this;
    }

    @Override
    public HomepageHeadFragment getHeadFragment() {
        return headFragment;
    }

    @Override
    public void reloadData() {
        presenter.unregister();
        if (followButton != null) {
            followButton.setVisibility(View.GONE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
        if (noUserView != null) {
            noUserView.setVisibility(View.VISIBLE);
        }
        showHeader();
        hideNoNetwork();
        if (headFragment != null && headFragment.isAdded()) {
            headFragment.hideActions();
        }
    }

    @Override
    public void refreshHeader() {
    }

    /**
     * On the user's own page the list is told its data is ready. Then the buttons are updated and
     * the presenter is registered again.
     */
    public void handleLogin() {
        if (getPresenter() != null && getPresenter().isCurrentUser()) {
            if (listFragment != null && listFragment.isAdded()) {
                listFragment.onDataReady();
            }
        }
        updateActionButtons();
        registerPresenter();
    }

    /**
     * Like handleLogin, but the header is redrawn with visible set to false instead of only the
     * buttons.
     */
    public void handleLogout() {
        if (getPresenter() != null && getPresenter().isCurrentUser()) {
            if (listFragment != null && listFragment.isAdded()) {
                listFragment.onDataReady();
            }
        }
        setHeaderVisible(false);
        registerPresenter();
    }

    public void applyNotchPadding() {
        ScreenUtils.applyNotchPadding(rootView, true, true);
    }

    /*==== @OverRide Events ===*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        if (isProcessing()) {
            return;
        }
        switch (v.getId()) {
            //返回
            case R.id.tvw_leftmenu:
                if (leftMenuClickListener != null) {
                    leftMenuClickListener.onClick(v);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            //更多按钮操作
            case R.id.iv_home_page_more:
                if (presenter.isCurrentUser()) {    //如果是当前用户，则使用编辑按钮
                    StatisticsTracker.trackEvent("MyHomePageClick", "点击", "编辑");
                    if (headFragment != null && headFragment.isAdded()) {
                        headFragment.openEditProfile();
                    }
                } else {
                    StatisticsTracker.trackEvent("PersonalHomePageClick", "点击", "更多");
                    if (headFragment != null && headFragment.isAdded()) {
                        headFragment.showShareDialog();
                    }
                }
                break;
            //关注按钮操作
            case R.id.btn_home_page_follow:
                if (headFragment != null && headFragment.isAdded()) {
                    headFragment.toggleFollow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || newConfig == null) {
            return;
        }
        //切换为竖屏时修正列表位置
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RecyclerListView recyclerListView = getRecyclerListView();
            if (recyclerListView != null && !(recyclerListView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                HeaderFooterAdapter adapter = (HeaderFooterAdapter) recyclerListView.getAdapter();
                //当只有一条数据时
                if (adapter.getBasicItemCount() <= 1) {
                    recyclerListView.smoothScrollToPosition(recyclerListView.getFirstVisiblePosition());
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchParams = (HomepageLaunchParams) getArguments().getSerializable("params");
        presenter.getModel().setLoadType(launchParams.statisticsUserShowFrom);
        subscriber.register();
        initialRefreshPosted = false;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.home_page_fragment, container, false);
        initViews();
        loadUserAsync();
        return rootView;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        subscriber.unregister();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryRefreshOnVisible();
    }

    @Override
    public void onRefreshComplete() {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.hideLoading();
        }

    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    @Override
    public void showContent() {
        updateActionButtons();
    }

    /**
     * On the user's own page, follow and more are always hidden. Elsewhere, more appears once the
     * header collapses, and follow appears only if the user also is not followed, with null
     * following counting as not followed. The back-button background tracks collapse in both
     * cases.
     */
    public void updateActionButtons() {
        boolean isHeaderCollapsed = isHeaderCollapsed();
        if (presenter.isCurrentUser()) {    //自己不显示关注按钮
            setViewVisibility(followButton, View.GONE);
            setViewVisibility(moreButton, View.GONE);
        } else {
            boolean canFollow = getUser() != null && (getUser().getFollowing() == null || !getUser().getFollowing());
            setViewVisibility(followButton, isHeaderCollapsed && canFollow ? View.VISIBLE : View.GONE);
            setViewVisibility(moreButton, isHeaderCollapsed ? View.VISIBLE : View.GONE);
        }
        setViewVisibility(leftMenuBg, isHeaderCollapsed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryRefreshOnVisible();
        }
    }

    @Override
    public void showHeader() {
        if (errorOrEmptyView != null) {
            errorOrEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideHeader() {
        showHeader();
        if (noUserView.getVisibility() == View.VISIBLE) {
            hideNoNetwork();
        } else {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideNoNetwork() {
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.GONE);
        }
    }

}
