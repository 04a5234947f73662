/*
 * Drives the load-more footer of a RecyclerListView through a LoadingMoreFooterView, tracking a
 * status of no footer, no more data, refreshing, or -2 once loading has been hidden. The
 * constructor attaches the pull gesture, turns off layout and item animations, and builds the
 * footer with either the caller's click listener or one that re-fires the list's last-item-visible
 * listener. showLoading, showRetryToRefresh and switching to no-more-data each inflate the footer
 * when first needed and add it to the list once. FooterViewUIOptions holds display settings that
 * the footer reads only at its first inflation.
 */
package com.renvozo.core;

import android.view.View;

import com.renvozo.support.widget.RecyclerListView;

public final class FootViewManager {

    /**
     * 没有“没有更多数据”底部的状态
     */
    public static final int STATUS_NO_FOOT = 3;
    /**
     * 底部为“没有更多数据”状态
     */
    public static final int STATUS_NO_MORE_DATA = 2;
    /**
     * Set only by showLoading. hideLoading then moves it to -2, which matches no public status, so
     * a later setRefreshingFromBottomEnable call is never skipped as a repeat.
     */
    private static final int STATUS_REFRESHING = 1;

    private final LoadingMoreFooterView mFooterView;
    /**
     * Starts as STATUS_NO_FOOT, so asking for that status first does nothing.
     */
    private int mCurrentStatus = STATUS_NO_FOOT;
    /**
     * Stays true after the first add, so the footer is never added twice.
     */
    private boolean mFooterViewAdded;

    private final RecyclerListView mRecyclerListView;

    private FootViewManager(final RecyclerListView recyclerListView, final OnRetryConditionChecker checker, final OnClickToRetryLoadListener listener) {
        mRecyclerListView = recyclerListView;
        PullFromBottomGesture.setGesture(mRecyclerListView);
        mRecyclerListView.setLayoutTransition(null);
        mRecyclerListView.setItemAnimator(null);
        // A caller's listener is used as given, and the checker is then ignored. Without a
        // listener, a click re-triggers load-more as if the last item had become visible, but only
        // when there is no checker or the checker passes.
        View.OnClickListener realListener = listener;
        if (listener == null) {
            realListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checker == null || checker.isConditionPass()) {
                        RecyclerListView.LastItemVisibleChangeListener loadMoreListener = mRecyclerListView.getLastItemVisibleChangeListener();
                        if (loadMoreListener != null) {
                            loadMoreListener.onLastItemVisibleChanged(true);
                        }
                    }
                }
            };
        }
        mFooterView = new LoadingMoreFooterView(recyclerListView.getContext(), realListener);
    }

    private void addFixedFooterView() {
        // Also skips when the content view already has a parent, so a footer that is already
        // attached is not added again.
        if (mFooterViewAdded || mFooterView.getParent() != null) {
            return;
        }
        mFooterViewAdded = true;
        mRecyclerListView.addFixedFooterView(mFooterView.getContentView(), true);
    }

    /**
     * Retry clicks go straight to the given listener.
     */
    public static FootViewManager creator(RecyclerListView listView, OnClickToRetryLoadListener listener) {
        return new FootViewManager(listView, null, listener);
    }

    /**
     * Retry clicks run the list's load-more listener when the checker allows it, or every time if
     * the checker is null.
     */
    public static FootViewManager creator(RecyclerListView listView, OnRetryConditionChecker checker) {
        return new FootViewManager(listView, checker, null);
    }

    /**
     * Clears the loading and retry views first, so only the no-more-data view shows, then attaches
     * the footer.
     */
    private void showNoMoreDataFooterView() {
        hideLoading();
        hideRetryToRefresh();
        mFooterView.initIfNew(mRecyclerListView);
        mFooterView.setNoMoreDataStatus(true);
        addFixedFooterView();
    }

    public void hideLoading() {
        // Only the refreshing status changes. No-more-data and no-footer keep their value while
        // the spinner is hidden.
        if (mCurrentStatus == STATUS_REFRESHING) {
            mCurrentStatus = -2;
        }
        mFooterView.setLoadingStatus(false);
    }

    public void hideRetryToRefresh() {
        mFooterView.setClickToRefreshVisibility(View.GONE);
    }

    public boolean isLoadMoreEnable() {
        // True for every status except no-more-data, including -2 and refreshing.
        return STATUS_NO_MORE_DATA != mCurrentStatus;
    }

    public boolean isLoading() {
        // The footer reports loading only while it is attached and its loading container is
        // visible.
        return mFooterView.isLoading();
    }

    // 是否处于”点击数据重试”状态
    public boolean isRetryViewShowing() {
        return mFooterView.isRetryViewShowing();
    }

    /**
     * @see #STATUS_NO_FOOT
     * @see #STATUS_NO_MORE_DATA
     */
    public void setRefreshingFromBottomEnable(@FootViewStatus int status) {
        // Asking for the current status does nothing. Any value other than the two public
        // constants falls through the switch and is still stored.
        if (mCurrentStatus == status) {
            return;
        }

        switch (status) {
            case STATUS_NO_FOOT:
                hideLoading();
                hideRetryToRefresh();
                // Hides the no-more-data view but leaves the footer attached to the list.
                mFooterView.setNoMoreDataStatus(false);
                break;
            case STATUS_NO_MORE_DATA:
                showNoMoreDataFooterView();
                break;

            default:
                break;
        }

        mCurrentStatus = status;
    }


    public void setUIOptions(FooterViewUIOptions options) {
        // Takes effect only if called before the footer is first inflated, because the footer
        // applies options only then.
        if (options != null && mFooterView != null) {
            mFooterView.setOptions(options);
        }

    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        // Does nothing once there is no more data or while loading is already showing, so repeated
        // calls do not restart the spinner.
        if (isLoadMoreEnable() && !isLoading()) {
            mCurrentStatus = STATUS_REFRESHING;
            mFooterView.initIfNew(mRecyclerListView);
            mFooterView.setLoadingStatus(true);
            hideRetryToRefresh();
            addFixedFooterView();
        }
    }

    /**
     * 显示点击重试
     */
    public void showRetryToRefresh() {
        // No retry is offered once no-more-data is set. Apart from hideLoading moving refreshing
        // to -2, the status is left unchanged.
        if (mCurrentStatus != STATUS_NO_MORE_DATA) {
            hideLoading();
            mFooterView.initIfNew(mRecyclerListView);
            mFooterView.setClickToRefreshVisibility(View.VISIBLE);
            addFixedFooterView();
        }
    }

    /**
     * Builder-style settings in which each build method returns the same instance for chaining.
     * Fields left unset, such as null colours or zero size and padding, keep the layout's
     * defaults.
     */
    public static class FooterViewUIOptions {
        String mLoadingText;
        String mRetryText;
        String mNoMoreDataText;

        Integer mNoMoreDataViewBgColor = null;
        Integer mTextColor = null;
        Integer mBgColor = null;
        int[] mLoadingDrawableColors;
        /**
         * Applied in dip; 0 keeps the layout's size.
         */
        float mTextSize;
        /**
         * Height in pixels of an extra Space placed below the footer content; zero or less adds no
         * Space.
         */
        int mBottomPadding;
        boolean mTextBold;
        /**
         * When set, this view replaces the default no-more-data text completely, so the text,
         * colour, background, bold and size options for that text are not applied.
         */
        View mCustomNoDataView;

        public FooterViewUIOptions() {
        }

        public FooterViewUIOptions buildFooterViewBgColor(int bgColor) {
            mBgColor = bgColor;
            return this;
        }

        public FooterViewUIOptions buildLoadingDrawableColors(int... colors) {
            mLoadingDrawableColors = colors;
            return this;
        }

        public FooterViewUIOptions buildLoadingText(String loadingText) {
            mLoadingText = loadingText;
            return this;
        }

        public FooterViewUIOptions buildNoMoreDataText(String noMoreDataText) {
            mNoMoreDataText = noMoreDataText;
            return this;
        }

        public FooterViewUIOptions buildNoMoreDataView(View view) {
            mCustomNoDataView = view;
            return this;
        }

        public FooterViewUIOptions buildNoMoreDataViewBgColor(int bgColor) {
            mNoMoreDataViewBgColor = bgColor;
            return this;
        }

        public FooterViewUIOptions buildPaddingBottom(int bottom) {
            mBottomPadding = bottom;
            return this;
        }

        public FooterViewUIOptions buildRetryText(String retryText) {
            mRetryText = retryText;
            return this;
        }

        public FooterViewUIOptions buildTextBoldStyle(boolean bold) {
            mTextBold = bold;
            return this;
        }

        public FooterViewUIOptions buildTextColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public FooterViewUIOptions buildTextSize(float fontSize) {
            mTextSize = fontSize;
            return this;
        }
    }
}
