/*
 * Shows one category of messages, paging them from the server into a MessageLikeAdapter with
 * pull-to-refresh at the top and load-more at the bottom. When the view is created for a logged-in
 * user, cached messages from LocalDataManager appear at once, and a refresh follows if the network
 * is up. loadMessages chooses page or max-id paging and caches the response. Once the response is
 * parsed, it pushes rows into the adapter and updates the refresh layout, the footer and the empty
 * state. The swipe layout is disabled during load-more and re-enabled when the load ends in parsed
 * data or an error, so a refresh and a load-more do not overlap.
 */
package com.renvozo.meipaimv.community.messages;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.MessageQuery;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.community.feedline.ClickGuard;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;

/**
 * 消息列表页
 */
public class MessageListFragment2 extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MessageListFragment2.class.getSimpleName();

    /**
     * loadMessages calls getValue on this, so setCategory must run before any load; it also picks
     * the cache and the empty-state text.
     */
    private MessageCategory category;
    private RecyclerListView recyclerView;
    private MessageLikeAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Next page number to request; it is reset to 1 on refresh and incremented after every parsed
     * response.
     */
    private int page = 1;
    /**
     * Id of the last message in the latest nonempty response; when set and positive, load-more
     * pages by max id instead of page number.
     */
    private Long lastMessageId = null;
    private FootViewManager footViewManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Attached while the list has rows and removed by showEmptyState.
     */
    private View headerView;    //消息列表顶部的提示头部

    public static MessageListFragment2 newInstance() {
        MessageListFragment2 messageFragment = new MessageListFragment2();
        return messageFragment;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }

    /*加载消息的具体实现*/
    public void loadMessages(final boolean refresh) {
        MessageQuery query = new MessageQuery();
        query.setType(category.getValue());
        // Example: after a refresh parses, page is 2 and lastMessageId is the last row's id, so
        // the next load-more sends that id as max id rather than page 2.
        page = refresh ? 1 : page;
        if (refresh || lastMessageId == null || lastMessageId <= 0) {
            query.setPage(page);
        } else {
            query.setMaxId(lastMessageId);
        }
        // A refresh hides any bottom loading indicator left over from a load-more.
        if (refresh && footViewManager != null) {
            footViewManager.hideLoading();
        }
        final CommonApi commonApi = new CommonApi(AccessTokenKeeper.getOauthBean());
        commonApi.getMessages(query, new ApiRequest<MessageBean>() {
            @Override
            public void onListSuccess(int responseCode, ArrayList<MessageBean> list) {
                if (refresh) {
                    // A refresh replaces the category cache with this first page; a load-more only
                    // caches the users of the extra messages.
                    LocalDataManager.getInstance().saveMessages(category, list);
                } else {
                    //缓存消息列表中的用户数据
                    LocalDataManager.getInstance().saveUsersOfMessages(list);
                }
                if (list != null && !list.isEmpty()) {
                    // The last bean of each nonempty response becomes the paging cursor; an empty
                    // response keeps the old cursor.
                    MessageBean lastBean = list.get(list.size() - 1);
                    if (lastBean != null) {
                        lastMessageId = lastBean.getId();
                    }
                }
            }

            @Override
            public void onError(APIException e) {
                // Callbacks can arrive after the fragment has left its activity; these checks stop
                // UI updates on a gone screen or on views that were never created.
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                if (refreshLayout == null || adapter == null) {
                    return;
                }
                // Re-enables pull-to-refresh, which the load-more listener disabled while loading.
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    // The retry footer is shown only when a load-more fails; a failed refresh just
                    // stops its loading indicator.
                    if (!refresh) {
                        footViewManager.showRetryToRefresh();
                    }
                }
            }

            @Override
            public void onServerError(ErrorBean errorBean) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                if (refreshLayout == null || adapter == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    if (!refresh) {
                        footViewManager.showRetryToRefresh();
                    }
                }
                // Unlike onError, a server-reported error also shows its message as a toast.
                BaseFragment.showToast(errorBean.getError());
            }

            @Override
            public void onListParsed(int responseCode, ArrayList<MessageBean> list) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                if (refreshLayout == null || adapter == null) {
                    return;
                }
                /*更新消息内容  Begin*/
                adapter.updateMessages(list, refresh);
                /*更新消息内容  End*/
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    /*消息页刷新的处理  Begin*/
                    PushNotifier.getInstance().handleCategory(category);
                    /*消息页刷新的处理  End*/
                }
                /*处理FootViewManager BEGIN*/
                if (footViewManager != null) {
                    // Passes 2 when a page after the first comes back empty and 3 otherwise; page
                    // is incremented only later, so this tests the page just requested. Example:
                    // page 3 with zero items gives 2, while a refresh (page 1) always gives 3.
                    footViewManager.setRefreshingFromBottomEnable(
                            page > 1 && list.size() == 0 ? 2 : 3);
                }
                /*处理FootViewManager END*/

                if (adapter.getBasicItemCount() > 0) {
                    // With rows present, the empty view is hidden and the tips header is
                    // reattached if showEmptyState had removed it.
                    emptyLayout.setVisibility(View.GONE);
                    if (recyclerView != null && recyclerView.getHeaderViewsCount() <= 0 && headerView != null) {
                        recyclerView.addHeaderView(headerView);
                    }
                } else {
                    showEmptyState();
                }
                // Incremented even when the page came back empty.
                page += 1;
                refreshLayout.setEnabled(true);
                if (footViewManager != null) {
                    footViewManager.hideRetryToRefresh();
                    footViewManager.hideLoading();
                }
            }

        });

    }

    //显示没有消息的空白状态
    public void showEmptyState() {
        // Also removes the tips header; onListParsed reattaches it once rows exist.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.removeHeaderView(headerView);
        // Offline, the text becomes tappable so onClick can retry. Online, each of the four
        // categories gets its own tip and the tap is cleared; any other category keeps the
        // previous text and listener.
        if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
            emptyText.setText(R.string.no_network_no_message);
            emptyText.setOnClickListener(this);
        } else {
            if (MessageCategory.AT.equals(category)) {
                emptyText.setText(R.string.at_no_message_tip);
                emptyText.setOnClickListener(null);
            } else if (MessageCategory.COMMENT.equals(category)) {
                emptyText.setText(R.string.comment_no_message_tip);
                emptyText.setOnClickListener(null);
            } else if (MessageCategory.LIKE.equals(category)) {
                emptyText.setText(R.string.like_no_message_tip);
                emptyText.setOnClickListener(null);
            } else if (MessageCategory.FOLLOW.equals(category)) {
                emptyText.setText(R.string.follow_no_message_tip);
                emptyText.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing while BaseFragment's isProcessing reports true.
        if (isProcessing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvw_no_message:
                // When connected, this shows the spinner and refreshes; offline with an empty
                // list, it rebuilds the empty state so the no-network text stays.
                if (NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                    refreshLayout.setRefreshing(true);
                    loadMessages(true);
                } else if (adapter != null && adapter.getBasicItemCount() == 0) {
                    showEmptyState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the last item's visibility changes. It loads only if the footer allows load-more,
     * no bottom load is running and no top refresh is in progress.
     */
    private RecyclerListView.LastItemVisibleChangeListener loadMoreListener = new RecyclerListView.LastItemVisibleChangeListener() {

        @Override
        public void onLastItemVisibleChanged(boolean lastItemVisible) {
            if (lastItemVisible
                    && footViewManager != null
                    && footViewManager.isLoadMoreEnable()
                    && !footViewManager.isLoading()
                    && refreshLayout != null) {
                if (!refreshLayout.isRefreshing()) {
                    if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                        // Offline, the footer switches to its retry state instead of sending a
                        // request.
                        footViewManager.showRetryToRefresh();
                    } else if (refreshLayout != null) {
                        // Disabling swipe refresh keeps a pull from starting a refresh while this
                        // page loads; the parse or error callback enables it again.
                        refreshLayout.setEnabled(false);
                        footViewManager.showLoading();
                        loadMessages(false);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        emptyLayout = view.findViewById(R.id.ll_no_message);
        emptyText = emptyLayout.findViewById(R.id.tvw_no_message);
        recyclerView = view.findViewById(R.id.recyclerListView);
        // The adapter gets the list view so it can manage the header and footer rows.
        adapter = new MessageLikeAdapter(this, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLastItemVisibleChangeListener(loadMoreListener);
        recyclerView.addItemDecoration(new MessageDividerDecoration());

        headerView = inflater.inflate(R.layout.message_like_tips_header_view, recyclerView, false);
        // The header is attached up front; showEmptyState removes it again if the cache turns out
        // to be empty.
        recyclerView.addHeaderView(headerView);

        /*设置recyclerView的footView Begin*/
        footViewManager = FootViewManager.creator(recyclerView, new ClickGuard());
        footViewManager.setUIOptions(new FootViewManager.FooterViewUIOptions()
                .buildLoadingDrawableColors(Color.WHITE)
                .buildTextSize(13.0f)
                .buildTextColor(getResources().getColor(R.color.white40)));
        /*设置recyclerView的footView End*/

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Keeps the default start offset and sets the end of the spinner's travel to 32dp.
        refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset(), DensityUtils.dip2px(32f));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline pulls are cancelled right away.
                if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                    refreshLayout.setRefreshing(false);
                    showNoNetwork();
                } else {
                    if (footViewManager != null) {
                        footViewManager.hideRetryToRefresh();
                        // Hides the footer during the refresh; onListParsed sets its state again.
                        footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                    }
                    loadMessages(true);
                }
            }
        });

        // Nothing is loaded when no user is logged in, so the list and empty view stay as
        // inflated.
        if (AccessTokenKeeper.isLoggedIn()) {
            ArrayList<MessageBean> datas = LocalDataManager.getInstance().getMessages(category);
            if (datas != null && datas.size() > 0) {
                // Cached rows appear immediately with the footer hidden. page is bumped here, but
                // the refresh below resets it to 1 when online.
                adapter.updateMessages(datas, true);
                if (footViewManager != null) {
                    footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                }
                page++;
            } else {
                showEmptyState();
            }
            // Once parsed, the refresh replaces the cached rows with server data.
            if (NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                refreshLayout.setRefreshing(true);
                loadMessages(true);
            } else {
                showNoNetwork();
            }
        }
        return view;
    }
}
