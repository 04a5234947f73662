package com.renvozo.meipaimv.community.homepage.view;

/**
 * The page that hosts a user's homepage: content or error, header and refresh.
 */
public interface HomepageHostView {

    PullRefreshView getPullRefreshView();

    void showError(String errorMsg);

    void showContent();

    void setHeaderVisible(boolean visible);

    void reloadData();
}
