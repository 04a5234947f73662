package com.renvozo.meipaimv.community.homepage.view;

import com.renvozo.meipaimv.community.homepage.BaseUserMediaFragment;
import com.renvozo.meipaimv.community.homepage.HomepageHeadFragment;

/**
 * The page that hosts a user's homepage: content or error, header and refresh.
 */
public interface HomepageHostView {

    PullRefreshView getPullRefreshView();

    void showError(String errorMsg);

    void showContent();

    void setHeaderVisible(boolean visible);

    void reloadData();

    /**
     * The media list below the header, which the head callback loads.
     */
    BaseUserMediaFragment getHeadCallback();

    HomepageHeadFragment getHeadFragment();
}
