package com.renvozo.meipaimv.community.homepage.view;

import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;

/**
 * The homepage's pull-to-refresh: its mode and refreshing state.
 */
public interface PullRefreshView {

    void setMode(PullToRefreshBase.Mode mode);

    void setRefreshing(boolean enabled);

    boolean isRefreshing();

    void onRefreshComplete();
}
