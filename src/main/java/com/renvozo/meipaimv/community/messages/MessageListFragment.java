/*
 * Shows a pull-to-refresh, paged list of messages for the category set through setCategory.
 * onCreateView fills the adapter from locally stored messages, then, when logged in and online,
 * starts a refresh from the server. loadMessages asks for a page number on refresh or when no
 * cursor exists, and otherwise for messages up to the last seen message id. onListSuccess stores
 * the results and advances that cursor, while onListParsed updates the adapter, the footer, the
 * empty view and the page counter. The footer's last-item listener starts load-more requests and
 * disables pull-to-refresh until a callback re-enables it.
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
 * 消息列表界面
 *
 */
public class MessageListFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MessageListFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private TextView emptyTextView;
    private MessageListAdapter adapter;
    private FootViewManager footViewManager;
    /**
     * Starts at 1, is reset to 1 on each refresh and is incremented after each parsed response and
     * after the cached list is shown.
     */
    private int pageIndex = 1;
    /**
     * The id of the last item in the latest non-empty response, used as the max-id cursor; null
     * until the first one arrives.
     */
    private Long lastMessageId;
    private MessageCategory category;

    /**
     * Loads the next page only when the footer allows it, nothing is already loading and no
     * pull-to-refresh is running, so that two requests never overlap.
     */
    private RecyclerListView.LastItemVisibleChangeListener scrollListener = new RecyclerListView.LastItemVisibleChangeListener(){
        @Override
        public void onLastItemVisibleChanged(boolean isVisible) {
            // 如果底部item可见，并且FootView允许LoadMore，并且当前不在Loading状态的时候，去加载下一页的数据
            if (isVisible && footViewManager != null
                    && footViewManager.isLoadMoreEnable()
                    && !footViewManager.isLoading()
                    && refreshLayout != null
                    && !refreshLayout.isRefreshing()) {

                // 首先判断网络状态，无网络的时候时不发送请求的
                if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                    footViewManager.showRetryToRefresh();
                    return;
                }
                // Pull-to-refresh stays disabled during load-more; onListParsed, onError and
                // onServerError enable it again.
                if (refreshLayout != null) {
                    // 在此过程中不能刷新
                    refreshLayout.setEnabled(false);
                    footViewManager.showLoading();
                    loadMessages(false);
                }
            }
        }
    };

    public static MessageListFragment newInstance() {
        MessageListFragment fragment = new MessageListFragment();
        return fragment;
    }

    public MessageListFragment() {
    }

    public void setCategory(MessageCategory category){
        this.category = category;
    }

    public void loadMessages(final boolean refresh) {
        // A null category sends no request, so setCategory must be called first.
        if (category == null) {
            return;
        }
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.setType(category.getValue());
        // Load-more keeps the counter that onListParsed advanced.
        pageIndex = refresh ? 1 : pageIndex;

        // For example, a refresh whose last item has id 5000 makes the next load-more send maxId
        // 5000 instead of a page number; a null or non-positive id falls back to the page.
        if (refresh || lastMessageId == null || lastMessageId <= 0) {
            messageQuery.setPage(pageIndex);
        }else {
            messageQuery.setMaxId(lastMessageId.longValue());
        }

        // A refresh clears any load-more spinner left in the footer.
        if (refresh && footViewManager != null) {
            footViewManager.hideLoading();
        }

        new CommonApi(AccessTokenKeeper.getOauthBean()).getMessages(messageQuery, new ApiRequest<MessageBean>() {

            @Override
            public void onListSuccess(int statusCode, ArrayList<MessageBean> responseBean) {
                // Runs without a check on the fragment's state: a refresh passes the list to
                // saveMessages for this category, while load-more only passes it to
                // saveUsersOfMessages.
                if (refresh) {
                    LocalDataManager.getInstance().saveMessages(category, responseBean);
                } else {
                    LocalDataManager.getInstance().saveUsersOfMessages(responseBean);
                }
                if (responseBean == null || responseBean.isEmpty()) {
                    return;
                }
                // The last item becomes the cursor; a null last item leaves the previous cursor in
                // place.
                MessageBean messageBean = responseBean.get(responseBean.size() - 1);
                if (messageBean != null) {
                    lastMessageId = messageBean.getId();
                }

            }

            @Override
            public void onError(APIException e) {
                // All UI callbacks return early once the activity is gone or finishing, or the
                // fragment is detached or has no view.
                if (getActivity() == null || getActivity().isFinishing() || isDetached() ||  refreshLayout == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    // A failed load-more shows the footer retry; a failed refresh only stops the
                    // spinner.
                    if (!refresh) {//加载更多
                        footViewManager.showRetryToRefresh();
                    }
                }
            }

            @Override
            public void onServerError(ErrorBean errorBean) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() ||  refreshLayout == null) {
                    return;
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (footViewManager != null) {
                    footViewManager.hideLoading();
                    if (!refresh) {//加载更多
                        footViewManager.showRetryToRefresh();
                    }
                }
                // The server's error text is shown to the user in addition to resetting the
                // refresh and footer state.
                showToast(errorBean.getError());
            }

            @Override
            public void onListParsed(int statusCode, ArrayList<MessageBean> responseBean) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached() ||  refreshLayout == null || adapter == null) {
                    return;
                }
                // The refresh flag is passed on so the adapter can tell a fresh list from an added
                // page.
                adapter.setMessages(responseBean, refresh);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    //更新未读状态
                    PushNotifier.getInstance().handleCategory(category);
                }
                if (footViewManager != null) {
                    // On a refresh pageIndex is 1, so the footer gets 3; after a load-more at
                    // pageIndex 2 that returns no items it gets 2.
                    footViewManager.setRefreshingFromBottomEnable(pageIndex > 1 && responseBean.size() == 0 ? 2 : 3);
                }
                if (adapter.getBasicItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    showEmptyView();
                }
                refreshLayout.setEnabled(true);
                if (footViewManager != null) {
                    footViewManager.hideRetryToRefresh();
                    footViewManager.hideLoading();
                }
                // Advances after every parsed response, including an empty one.
                pageIndex++;
            }
        });
    }

    /**
     * Shows the empty view with text chosen by network state first, then by category; a category
     * outside these four keeps whatever text was set before.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // Only the offline text is clickable, and a tap on it retries through onClick.
        if (!NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
            emptyTextView.setText(R.string.no_network_no_message);
            emptyTextView.setOnClickListener(this);
        } else if (MessageCategory.AT.equals(category)) {
            emptyTextView.setText(R.string.at_no_message_tip);
            emptyTextView.setOnClickListener(null);
        } else if (MessageCategory.COMMENT.equals(category)) {
            emptyTextView.setText(R.string.comment_no_message_tip);
            emptyTextView.setOnClickListener(null);
        } else if (MessageCategory.LIKE.equals(category)) {
            emptyTextView.setText(R.string.like_no_message_tip);
            emptyTextView.setOnClickListener(null);
        } else if (MessageCategory.FOLLOW.equals(category)) {
            emptyTextView.setText(R.string.follow_no_message_tip);
            emptyTextView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (isProcessing()){
            return;
        }
        switch (v.getId()) {

            // A tap retries a refresh when online; offline and still empty, it redraws the offline
            // text.
            case R.id.tvw_no_message:
                if (NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                    refreshLayout.setRefreshing(true);
                    loadMessages(true);
                } else {
                    if (adapter != null && adapter.getBasicItemCount() == 0) {
                        showEmptyView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment, container, false);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_no_message);
        emptyTextView = (TextView) emptyView.findViewById(R.id.tvw_no_message);

        RecyclerListView recyclerListView = (RecyclerListView) rootView.findViewById(R.id.recyclerListView);
        adapter = new MessageListAdapter(this, recyclerListView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerListView.setLayoutManager(layoutManager);
        recyclerListView.setAdapter(adapter);
        recyclerListView.setOnLastItemVisibleChangeListener(scrollListener);
        recyclerListView.addItemDecoration(new MessageDividerDecoration());


        // The footer is attached to the list here, before any load, so the scroll listener and
        // callbacks can use it.
        footViewManager = FootViewManager.creator(recyclerListView, new ClickGuard());
        footViewManager.setUIOptions(new FootViewManager.FooterViewUIOptions()
                .buildLoadingDrawableColors(Color.WHITE)
                .buildTextSize(13f)
                .buildTextColor(getResources().getColor(R.color.white40)));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Online, the retry footer is cleared and hidden before refreshing; offline, the spinner
        // is stopped and a no-network notice is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                    if (footViewManager != null) {
                        footViewManager.hideRetryToRefresh();
                        footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                    }
                    loadMessages(true);

                } else {
                    refreshLayout.setRefreshing(false);
                    showNoNetwork();
                }
            }
        });

        if (AccessTokenKeeper.isLoggedIn()) {
            //加载本地消息
            ArrayList<MessageBean> messages = LocalDataManager.getInstance().getMessages(category);
            if (messages != null && messages.size() > 0) {
                adapter.setMessages(messages, true);
                if (footViewManager != null ) {
                    footViewManager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
                }
                // Counts the cached list as one page, although a refresh resets the counter to 1.
                pageIndex++;
            } else {
                showEmptyView();
            }

            //网络加载最新消息
            if (NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())) {
                // The spinner is turned on explicitly because a refresh started from code does not
                // show it on its own.
                refreshLayout.setRefreshing(true);
                loadMessages(true);
            } else {
                showNoNetwork();
            }
        }

        return rootView;
    }
}
