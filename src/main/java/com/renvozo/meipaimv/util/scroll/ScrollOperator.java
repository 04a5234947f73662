/*
 * Binds a double-tap "scroll to top" gesture on a header view to the scrollable view inside a
 * subclass-supplied root. Each bind first settles which view scrolls: a fixed view, else one found
 * by id, else one found by type, else the first scrollable descendant of the container. It then
 * tries the header by direct view, then id, then type, and stops at the first that binds. The
 * constructor already targets R.id.topbar and TopActionBar, so binding happens as soon as a root
 * is reachable, and scrollToTop or scrollToTopTask can repeat it later. A found scroll view is
 * cached and kept when later lookups find nothing.
 */
package com.renvozo.meipaimv.util.scroll;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.meipaimv.common.R;
import com.renvozo.meipaimv.widget.TopActionBar;

public abstract class ScrollOperator {
    @IdRes
    private int scrollToTopId = 0;
    private Class<? extends View> scrollToTopType = null;
    private View scrollToTopView = null;
    @IdRes
    private int scrollViewId = 0;
    private Class<? extends View> scrollViewType = null;
    private View scrollView = null;
    private View manualScrollView = null;
    private View customRoot = null;
    private Fragment fragment = null;
    private ScrollUtils.OnScrollToTopListener scrollToTopListener = null;

    /**
     * 执行滚动到顶部绑定的任务
     */
    protected Runnable scrollToTopTask = new Runnable() {
        @Override
        public void run() {
            scrollToTop();
        }
    };

    /**
     * These calls run getRootView before subclass fields are assigned, so subclasses must cope
     * with that; a null root just makes both binds return false.
     */
    public ScrollOperator() {
        setScrollToTopId(R.id.topbar);
        setScrollToTopType(TopActionBar.class);
    }

    /**
     * 返回滚动的root view
     */
    protected abstract View getRootView();

    private boolean scrollToTopView(View view) {
        if (view == null) {
            return false;
        }
        // A cached scrollView wins; otherwise a breadth-first search of the scroll container takes
        // the shallowest scrollable view, and a null result makes bindScrollToTop return false.
        View scrollableView = (scrollView == null ? ScrollUtils.findScrollableView(getScrollContainer()) : scrollView);
        return ScrollUtils.bindScrollToTop(view, scrollableView, scrollToTopListener);
    }

    private boolean scrollToTopById(@IdRes int viewId) {
        // Ids of 0 or below are treated as unset and skip the lookup.
        if (viewId <= 0) {
            return false;
        }
        View rootView = getRootView();
        if (rootView != null) {
            return scrollToTopView(rootView.findViewById(viewId));
        }
        return false;
    }

    /**
     * Null leaves the previous scrollView in place and reports false, which is what lets
     * scrollToTop fall through to its next lookup.
     */
    private boolean setScrollView(View scrollView) {
        if (scrollView == null) {
            return false;
        } else {
            this.scrollView = scrollView;
            return true;
        }
    }

    private boolean setScrollViewById(@IdRes int viewId) {
        if (viewId <= 0) {
            return false;
        }
        View container = getScrollContainer();
        return container != null && setScrollView(container.findViewById(viewId));
    }

    private boolean scrollToTopByType(Class<? extends View> viewType) {
        if (viewType == null) {
            return false;
        }
        View rootView = getRootView();
        if (rootView != null) {
            return scrollToTopView(ScrollUtils.findViewOfType(rootView, viewType));
        }
        return false;
    }

    private boolean setScrollViewByType(Class<? extends View> viewType) {
        if (viewType == null) {
            return false;
        }
        View container = getScrollContainer();
        if (container != null) {
            return setScrollView(ScrollUtils.findViewOfType(container, viewType));
        }
        return false;
    }

    public void setScrollToTopId(@IdRes int viewId) {
        this.scrollToTopId = viewId;
        scrollToTopById(viewId);
    }

    public void setScrollToTopType(Class<? extends View> viewType) {
        this.scrollToTopType = viewType;
        scrollToTopByType(viewType);
    }

    public void setScrollViewType(Class<? extends View> viewType) {
        this.scrollViewType = viewType;
        setScrollViewByType(viewType);
        scrollToTop();
    }

    public boolean scrollToTop() {
        // The manual view is tried first, then the id, then the type; each later step runs only if
        // the earlier ones produced nothing.
        if (!setScrollView(manualScrollView) && !setScrollViewById(scrollViewId)) {
            setScrollViewByType(scrollViewType);
        }

        // Short-circuits at the first header that binds, so a header found by id stops the type
        // search.
        return scrollToTopView(scrollToTopView) || scrollToTopById(scrollToTopId) || scrollToTopByType(scrollToTopType);
    }

    public View getScrollContainer() {
        // Precedence is customRoot, then the fragment's view when it exists, then the subclass
        // root.
        return customRoot != null ? customRoot : fragment != null && fragment.getView() != null ? fragment.getView() : getRootView();
    }

    public interface ScrollOperatorProvider {
        ScrollOperator getScrollOperator();
    }

}
