/*
 * Calls that move SearchUnifyFragment's input box and tip container between states: unfocused,
 * network error, no results, hidden.
 */
package com.renvozo.meipaimv.community.search;

public interface SearchViewCallback {

    /**
     * 恢复非编辑状态
     */
    void resetSearchFocus();

    /**
     * 展示网络异常状态
     */
    void showNetworkError();

    /**
     * 展示无搜索结果
     */
    void showEmptyTips();

    void hideResultContainer();
}
