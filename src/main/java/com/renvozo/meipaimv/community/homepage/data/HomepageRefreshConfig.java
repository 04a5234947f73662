/*
 * Holds the homepage pull-to-refresh mode, which starts as BOTH and changes only through setMode;
 * setMode stores any value it is given, including null.
 */
package com.renvozo.meipaimv.community.homepage.data;

import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;

/**
 * 首页下拉刷新的设置
 */
public class HomepageRefreshConfig {
    private static final PullToRefreshBase.Mode DEFAULT_MODE = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode mode = DEFAULT_MODE;

    public PullToRefreshBase.Mode getMode() {
        return mode;
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
    }
}
