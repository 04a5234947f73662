/*
 * Callbacks a feed screen implements so loading code can hand it a full list, a page flagged as
 * paged or not, an error, and loading and empty-state changes.
 */
package com.renvozo.meipaimv.community.friendstrends;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;

import java.util.List;

interface FeedListView {

    void showFeedList(List<FeedMVBean> statuses);

    void showFeedPage(List<FeedMVBean> statuses,
                      boolean isPagingUpToRefresh);

    void showError(ErrorBean errorBean, APIException apiException);

    void showRefreshing();

    void hideLoading();

    void updateEmptyState();
}
