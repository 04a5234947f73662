/*
 * List version of the pull-to-refresh layout: it makes a plain ListView the child and, when data
 * changes, tells the adapter and ends the refresh.
 */
package com.renvozo.meipaimv.widget.pulltorefresh;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A {@link ListView} that can be pulled to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    public void onDataUpdated() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        // Only a BaseAdapter is notified; with any other adapter, or none, the list is not told,
        // but the refresh still ends.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        finishRefreshing();
    }
}
