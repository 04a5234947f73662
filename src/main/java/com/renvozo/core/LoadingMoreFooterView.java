/*
 * A lazily inflated footer with a loading row that spins a CircularProgressDrawable, a
 * click-to-retry text, a no-more-data group, and an optional bottom Space sized from the options.
 * initIfNew inflates and styles everything once from mOptions; before that, the visibility setters
 * do nothing because each checks for a missing view. FootViewManager calls those setters to switch
 * parts on and off, and the two is-queries report a part as showing only while the content view
 * has a parent. A click on the footer reaches the supplied listener only while the retry text is
 * visible.
 */
package com.renvozo.core;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.res.R;

class LoadingMoreFooterView {

    private ViewGroup mContentView;
    private TextView mRetryToRefreshView;
    private ViewGroup mNoMoreDataViewGroup;
    private CircularProgressDrawable mDrawable;
    private View mLoadingParentView;

    /**
     * Created only when the options ask for a bottom padding above zero. Otherwise it stays null,
     * and every visibility change skips it.
     */
    @Nullable
    private Space mBottomSpace;
    private final Context mContext;

    private static final float STROKE_WIDTH = 5f;
    private static final int MAX_ALPHA = 255;

    @Nullable
    private FootViewManager.FooterViewUIOptions mOptions;
    private final View.OnClickListener mClickListener;

    LoadingMoreFooterView(Context context, View.OnClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }


    /**
     * Showing loading hides the no-more-data group, but hiding loading leaves that group as it is.
     * The drawable is reset to full alpha before it starts and is stopped on hide, so it does not
     * keep animating.
     */
    private void setLoadingVisible(boolean isVisible) {
        if (mContentView != null) {

            int visibility = isVisible ? View.VISIBLE : View.GONE;
            if (isVisible) {
                mNoMoreDataViewGroup.setVisibility(View.GONE);
            }
            if (mLoadingParentView != null) {
                mLoadingParentView.setVisibility(visibility);
            }
            if (mBottomSpace != null) {
                mBottomSpace.setVisibility(visibility);
            }

            if (isVisible) {
                if (mDrawable != null) {
                    mDrawable.setAlpha(MAX_ALPHA);
                    mDrawable.start();
                }
            } else {
                if (mDrawable != null) {
                    mDrawable.stop();
                }
            }

        }
    }

    View getContentView() {
        return mContentView;
    }

    @Nullable
    ViewParent getParent() {
        // Null before inflation, and also while the view is inflated but not yet added to a
        // parent.
        return mContentView != null ? mContentView.getParent() : null;
    }

    void initIfNew(ViewGroup parent) {
        if (mContentView == null) {
            // The parent is passed only for layout params and the view is not attached here;
            // FootViewManager adds it later as a fixed footer.
            mContentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.feedline_footer_loading, parent, false);
            mLoadingParentView = mContentView.findViewById(R.id.loading_container);
            TextView loadingTextView = (TextView) mContentView.findViewById(R.id.tv_loading);
            final ImageView imageView = (ImageView) mContentView.findViewById(R.id.iv_loading);
            mRetryToRefreshView = (TextView) mContentView.findViewById(R.id.tv_click_to_refresh);
            mNoMoreDataViewGroup = (ViewGroup) mContentView.findViewById(R.id.no_more_data_parent);
            // A custom view replaces the group's children and fills it, since -1 is MATCH_PARENT
            // for both sides. The default text styling below is then skipped.
            if (mOptions != null && mOptions.mCustomNoDataView != null) {
                mNoMoreDataViewGroup.removeAllViews();
                mNoMoreDataViewGroup.addView(mOptions.mCustomNoDataView, new ViewGroup.LayoutParams(-1, -1));
            } else {
                TextView noMoreDataText = (TextView) mContentView.findViewById(R.id.tv_no_more_data);
                if (mOptions != null) {
                    if (mOptions.mTextColor != null) {
                        noMoreDataText.setTextColor(mOptions.mTextColor);
                    }
                    if (!TextUtils.isEmpty(mOptions.mNoMoreDataText)) {
                        noMoreDataText.setText(mOptions.mNoMoreDataText);
                    }
                    if (mOptions.mNoMoreDataViewBgColor != null) {
                        noMoreDataText.setBackgroundColor(mOptions.mNoMoreDataViewBgColor);
                    }
                    if (mOptions.mTextBold) {
                        noMoreDataText.getPaint().setFakeBoldText(true);
                    }
                    // Sizes are treated as dip; the default of 0 keeps the layout's size.
                    if (mOptions.mTextSize > 0.0F) {
                        noMoreDataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mOptions.mTextSize);
                    }
                }
            }

            mDrawable = new CircularProgressDrawable(mContext);
            if (mOptions != null && mOptions.mLoadingDrawableColors != null) {
                mDrawable.setColorSchemeColors(mOptions.mLoadingDrawableColors);
            }
            mDrawable.setStrokeWidth(STROKE_WIDTH);
            mDrawable.setArrowEnabled(false);
            imageView.setImageDrawable(mDrawable);
            // The Space starts GONE and is appended at the end (index -1). Loading, retry or
            // no-more-data later shows it along with their own view.
            if (mOptions != null && mOptions.mBottomPadding > 0) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, mOptions.mBottomPadding);
                mBottomSpace = new Space(mContext);
                mBottomSpace.setVisibility(View.GONE);
                mContentView.addView(mBottomSpace, -1, params);
            }
            if (mOptions != null) {
                if (mOptions.mBgColor != null) {
                    mContentView.setBackgroundColor(mOptions.mBgColor);
                }
                if (mOptions.mTextColor != null) {
                    loadingTextView.setTextColor(mOptions.mTextColor);
                    mRetryToRefreshView.setTextColor(mOptions.mTextColor);
                }
                if (mOptions.mTextSize > 0.0F) {
                    loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mOptions.mTextSize);
                    mRetryToRefreshView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mOptions.mTextSize);
                }
                if (mOptions.mTextBold) {
                    loadingTextView.getPaint().setFakeBoldText(true);
                    mRetryToRefreshView.getPaint().setFakeBoldText(true);
                }
            }
            if (mOptions != null && !TextUtils.isEmpty(mOptions.mLoadingText)) {
                loadingTextView.setText(mOptions.mLoadingText);
            }
            if (mOptions != null && !TextUtils.isEmpty(mOptions.mRetryText)) {
                mRetryToRefreshView.setText(mOptions.mRetryText);
            }
            // One listener is set for the whole footer, so a tap anywhere on it counts.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry visibility is checked at click time, so taps while loading or while
                    // showing no more data are ignored.
                    if (mClickListener != null && mRetryToRefreshView.getVisibility() == View.VISIBLE) {
                        mClickListener.onClick(view);
                    }
                }
            });
        }
    }

    boolean isLoading() {
        // Attachment is required as well, so a footer that is inflated but detached reports that
        // it is not loading.
        return getParent() != null && mLoadingParentView != null && mLoadingParentView.getVisibility() == View.VISIBLE;
    }

    boolean isRetryViewShowing() {
        return getParent() != null && mRetryToRefreshView != null && mRetryToRefreshView.getVisibility() == View.VISIBLE;
    }

    void setClickToRefreshVisibility(int visibility) {
        // Skips when the visibility is unchanged, so the bottom space toggles only with a real
        // retry change. Before inflation this does nothing.
        if (mRetryToRefreshView != null && mRetryToRefreshView.getVisibility() != visibility) {
            mRetryToRefreshView.setVisibility(visibility);
            if (mBottomSpace != null) {
                mBottomSpace.setVisibility(visibility);
            }
        }
    }

    // 设置加载中
    void setLoadingStatus(boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    // 设置无更多数据
    void setNoMoreDataStatus(boolean isNoMoreData) {
        // Leaves the loading and retry views alone; callers hide those first.
        if (mContentView != null) {
            int visibility = isNoMoreData ? View.VISIBLE : View.GONE;
            mNoMoreDataViewGroup.setVisibility(visibility);
            if (mBottomSpace != null) {
                mBottomSpace.setVisibility(isNoMoreData ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The options are only stored here, and they take effect at inflation, which happens once.
     */
    void setOptions(FootViewManager.FooterViewUIOptions options) {
        mOptions = options;
    }
}
