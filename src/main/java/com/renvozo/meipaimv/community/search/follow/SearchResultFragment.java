/*
 * Shows the users found by a keyword search inside a parent fragment, and pages more results in as
 * the list's last item scrolls into view. search() hands the request to a SearchResultLoader,
 * whose listener routes results into showSearchResult and failures into onLoadFinished; both then
 * reset the host's search focus, close the progress dialog and stop the footer spinner. The parent
 * fragment is cast to the host callback and keyword provider in onViewCreated, so searching and
 * paging need that view to exist first. Follow-state events from the EventBus patch the follow
 * flag and follower count of matching rows in place.
 */
package com.renvozo.meipaimv.community.search.follow;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.ClickGuard;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.community.search.KeywordProvider;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SEARCH_UNITY_TYPE;
import com.renvozo.meipaimv.community.search.SearchListener;
import com.renvozo.meipaimv.community.search.SearchViewCallback;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索用户结果
 */
public class SearchResultFragment extends BaseFragment {
    /**
     * Kept for the fragment's whole life so its page counter and in-flight request carry over
     * between a first-page search and later loadNextPage calls.
     */
    private final SearchResultLoader dataLoader = new SearchResultLoader();
    private KeywordProvider keywordProvider;
    private SearchListener searchContainerFragment;
    private SearchViewCallback searchHostFragment;
    private ProgressDialogFragment progressDialog;
    private RecyclerListView resultListView;
    private FootViewManager footViewManager;
    private UserSearchAdapter resultAdapter;
    /**
     * Last type passed to search(); loadNextPage reuses it, so paging before any search queries
     * the Video type.
     */
    private SEARCH_UNITY_TYPE searchType = SEARCH_UNITY_TYPE.Video;

    public SearchResultFragment() {
    }

    /**
     * The keyword goes into the "TEXT" argument only when it is non-empty; for null or empty input
     * the fragment gets no arguments at all.
     */
    public static SearchResultFragment newInstance(String searchKey) {
        SearchResultFragment fragment = new SearchResultFragment();
        if (!TextUtils.isEmpty(searchKey)) {
            Bundle args = new Bundle();
            args.putString("TEXT", searchKey);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * isResultReplaced true means a fresh result set that replaces the list; false means a page
     * appended by loading more.
     */
    private void showSearchResult(ArrayList<UserBean> results, boolean isResultReplaced) {
        PlayTimeRecorder.recordTime(5);
        final Activity activity = getActivity();
        // Loader callbacks can arrive after the activity has started finishing; this guard skips
        // all view work then.
        if (activity != null && !activity.isFinishing()) {
            if (footViewManager != null) {
                footViewManager.hideLoading();
            }
            searchHostFragment.resetSearchFocus();
            dismissProgressDialog();
            int dataCount = 0;
            // Only an empty replacing result hides the list and shows the empty tips; an empty
            // appended page keeps the rows already shown.
            if (isResultReplaced && (results == null || results.size() == 0)) {
                resultListView.setVisibility(View.GONE);
                searchHostFragment.showEmptyTips();
            } else {
                resultListView.setVisibility(View.VISIBLE);
                resultAdapter.setUsers(results, !isResultReplaced);
                dataCount = results != null ? results.size() : 0;
                // Example: an appended page of 0 users sets the footer to no-more-data status,
                // while an appended page of 20 users, or any replacing result, sets it back to
                // no-foot.
                if (!isResultReplaced
                        && (dataCount == 0)) {
                    // 加载下页时数据为空，禁用加载更多
                    footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
                } else {
                    footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                }
            }
        }
    }

    /**
     * Runs for both kinds of loader failure: hasError is true on a server error, which shows the
     * empty tips, and false on a request failure, which shows the network error.
     */
    private void onLoadFinished(boolean hasError) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            dismissProgressDialog();

            if (footViewManager != null) {
                footViewManager.hideLoading();
            }
            searchHostFragment.resetSearchFocus();

            if (hasError) {
                searchHostFragment.showEmptyTips();
            } else {
                searchHostFragment.showNetworkError();
            }
        }
    }

    /**
     * Without a network it shows retry in the footer and a toast, and sends no request.
     */
    private void loadNextPage() {
        if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getInstance())) {
            if (footViewManager != null) {
                footViewManager.showRetryToRefresh();
                footViewManager.hideLoading();
            }
            ToastUtils.showTextRes(R.string.error_network);

            return;
        }

        if (footViewManager != null) {
            footViewManager.showLoading();
        }

        // isResultReplaced false keeps the loader's page counter so results are appended, and no
        // progress dialog is shown, only the footer spinner.
        search(keywordProvider.getKeyword().trim(),
                searchType,
                SEARCH_FROM.DEFAULT,
                false,
                false);
    }

    /**
     * Any earlier dialog is dismissed first, so this fragment never leaves two of its progress
     * dialogs open.
     */
    public void showProgressDialog() {
        dismissProgressDialog();

        String message = MeiPaiApplication.getInstance().getResources().getString(R.string.progressing);
        progressDialog = ProgressDialogFragment.newInstance(message);
        progressDialog.setDimEnabled(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show(getFragmentManager(), "CommonProgressDialogFragment");
    }

    /**
     * With isResultReplaced true the list is cleared, the in-flight request cancelled and
     * load-more re-enabled before the loader restarts at page 1; with false the loader continues
     * from its stored page.
     */
    public void search(String keyWord, SEARCH_UNITY_TYPE type, final SEARCH_FROM searchFrom, final boolean isResultReplaced, boolean showProgressDialog) {
        searchType = type;
        if (isResultReplaced) {
            // resetResults also flags the loader's in-flight callback as cancelled, so a late
            // response of the old request does not reach this listener.
            resetResults();
        }

        if (showProgressDialog) {
            showProgressDialog();
        }

        if (searchHostFragment != null) {
            searchHostFragment.hideResultContainer();
        }

        if (isResultReplaced) {
            enableLoadMore();
        }

        // The loader reports each response through this listener only while that request's
        // callback is not cancelled.
        dataLoader.search(keyWord, type, searchFrom, isResultReplaced,
                new SearchResultLoader.SearchResultListener() {
                    @Override
                    public void onSearchResult(ArrayList<UserBean> results, boolean isResultReplaced, SEARCH_UNITY_TYPE showType) {
                        showSearchResult(results, isResultReplaced);
                    }

                    @Override
                    public void onSearchError(boolean hasError) {
                        onLoadFinished(hasError);
                    }
                });
    }

    /**
     * dismissAllowingStateLoss lets this run from network callbacks even after the host's state
     * has been saved.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    public void cancelSearch() {
        dataLoader.cancel();
    }

    /**
     * Called before a replacing search and when the fragment is hidden; the null checks let it run
     * before onViewCreated has built the list.
     */
    public void resetResults() {
        dismissProgressDialog();
        cancelSearch();

        // Scrolling to the top makes the next result set start at its first row.
        if (resultListView != null) {
            resultListView.setVisibility(View.GONE);
            resultListView.scrollToPosition(0);
        }

        if (resultAdapter != null) {
            resultAdapter.clearUsers();
        }
    }

    public void enableLoadMore() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly; events that arrive
     * before the adapter exists are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventFollowChange(UserFlags userFlags) {
        if (userFlags == null) {
            return;
        }

        if (resultAdapter == null) {
            return;
        }

        UserBean updateBean = userFlags.getUser();
        if (updateBean == null) {
            return;
        }

        // A null following flag counts as not followed.
        boolean isFollowed = updateBean.getFollowing() != null && updateBean.getFollowing();
        resultAdapter.updateFollowing(updateBean.getId().longValue(), isFollowed);
        // Adapter positions include header rows, so list index i maps to position i plus the
        // header count.
        final int itemPositionHeaderOffset = resultAdapter.getHeaderCount();
        int i = 0;
        for (UserBean user : resultAdapter.getUsers()) {
            // Rows with a null id or follower count are skipped but still advance i, keeping
            // positions aligned.
            if (user.getFollower_count() != null
                    && user.getId() != null && updateBean.getId() != null) {
                if (user.getId().longValue() == updateBean.getId().longValue()) {
                    int followerCount = user.getFollower_count();
                    // Example: a matching row with 10 followers becomes 11 on follow and 9 on
                    // unfollow; at 0 an unfollow leaves it at 0.
                    if (isFollowed) {
                        followerCount++;
                        user.setFollower_count(followerCount);
                    } else if (followerCount > 0) {
                        followerCount--;
                        user.setFollower_count(followerCount);
                    }

                    // With one header row, the user at list index 3 is refreshed at adapter
                    // position 4.
                    resultAdapter.notifyItemChanged(i + itemPositionHeaderOffset);
                }
            }

            i++;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so follow events reach this fragment for its
        // whole life, also while it is hidden.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_result_list_fragment, null);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Hiding the fragment cancels any request and clears the list, so showing it again starts
     * empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            resetResults();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化各种回调
        if (getParentFragment() instanceof SearchViewCallback) {
            searchHostFragment = (SearchViewCallback) getParentFragment();
        }
        if (getParentFragment() instanceof KeywordProvider) {
            keywordProvider = (KeywordProvider) getParentFragment();
        }
        if (getParentFragment() instanceof SearchListener) {
            searchContainerFragment = (SearchListener) getParentFragment();
        }
        resultListView = view.findViewById(R.id.has_result_listview);
        resultListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Paging starts only when the last item becomes visible, the footer allows load-more and
        // nothing is loading; without a network it only shows retry.
        resultListView.setOnLastItemVisibleChangeListener(new RecyclerListView.LastItemVisibleChangeListener() {
            @Override
            public void onLastItemVisibleChanged(boolean visible) {
                if (visible && footViewManager != null) {
                    if (footViewManager.isLoadMoreEnable() && !footViewManager.isLoading()) {
                        if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getInstance())) {
                            footViewManager.showRetryToRefresh();
                        } else {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        // The footer manager wraps the same list; showSearchResult, onLoadFinished and
        // loadNextPage drive its loading and status.
        footViewManager = FootViewManager.creator(resultListView, new ClickGuard());
        footViewManager.setUIOptions(
                new FootViewManager.FooterViewUIOptions()
                        .buildLoadingDrawableColors(Color.WHITE)
                        .buildTextColor(Color.WHITE)
        );

        resultAdapter = new UserSearchAdapter(this, resultListView);
        resultListView.setAdapter(resultAdapter);
    }
}
