/*
 * Keeps fast scrolling off for good once the list is in search mode. initSearchMode sets the flag,
 * and every later setFastScrollEnabled call is filtered through it, so nothing can turn the index
 * back on.
 */
package com.renvozo.library.account.city.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The calling code picker's grouped list, indexed by the group letters through fast scroll (the
 * adapter is the section indexer). The search results list shows no index.
 */
public class AccountSdkIndexableExpandListView extends ExpandableListView {

    private boolean searchMode;

    public AccountSdkIndexableExpandListView(Context context) {
        super(context);
    }

    public AccountSdkIndexableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSdkIndexableExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The list shows search results: no letter index. */
    public void initSearchMode() {
        searchMode = true;
        setFastScrollEnabled(false);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Enabling takes effect only while searchMode is false; a call that turns fast scroll off
        // always passes through.
        super.setFastScrollEnabled(enabled && !searchMode);
    }
}
