/*
 * SwipeRefreshLayout holding one child view that a subclass creates. The mode set by setMode
 * switches the pull gesture on or off. A separate current mode decides whether startRefreshing
 * shows the spinner.
 */
package com.renvozo.meipaimv.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

/**
 * A refreshable view inside a pull-to-refresh layout. Its mode says from which end pulling is
 * allowed: from the start it refreshes; with both, the end loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        /**
         * Only these two modes let the layout's pull-down gesture run.
         */
        boolean canPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * The end the refresh under way comes from; set apart from mode by setCurMode before
     * startRefreshing.
     */
    private Mode curMode = Mode.PULL_FROM_START;

    public PullToRefreshBase(Context context) {
        super(context);
        // Runs from the base constructor, before the subclass's own fields are set, so an
        // implementation must not read them.
        refreshableView = createRefreshableView(context);
        addView(refreshableView);
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // DISABLED turns the swipe gesture off; the other modes turn it on.
        setEnabled(mode.canPullFromStart());
    }

    public void setCurMode(Mode curMode) {
        this.curMode = curMode;
    }

    /** Starts a refresh from the current end; a refresh from the start shows the indicator. */
    public void startRefreshing() {
        // A current mode that can't pull from the start calls setRefreshing(false), so no spinner
        // appears.
        setRefreshing(curMode.canPullFromStart());
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    /** The data has reached its end: the running load ends. */
    public void onNoMoreData() {
        finishRefreshing();
    }

    /** The data the view shows has changed. */
    public abstract void onDataUpdated();
}
