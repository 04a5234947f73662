/*
 * Hosts the history-page fragment from the history package as a child in its own layout and relays
 * searches in both directions. Searches reported to search() go up to the parent fragment when
 * that parent implements SearchListener. addHistory goes the other way and hands a word down to
 * the inner page.
 */
package com.renvozo.meipaimv.community.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;

/**
 * 默认搜索页面，包含搜索历史记录
 */
public class SearchHistoryFragment extends BaseFragment implements SearchListener {
    /**
     * A new instance is created on each onCreateView and is null before then, so addHistory called
     * before the view exists does nothing.
     */
    private com.renvozo.meipaimv.community.search.history.SearchHistoryFragment historyFragment;

    private SearchListener searchListener;

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    public void addHistory(String historyWord) {
        if (historyFragment != null) {
            historyFragment.search(historyWord);
        }
    }

    @Override
    public void search(String keyword, SEARCH_FROM searchFrom) {
        if (searchListener != null) {
            searchListener.search(keyword, searchFrom);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resolved each time the view is built; without a listening parent, search() drops the
        // request.
        if (getParentFragment() instanceof SearchListener) {
            searchListener = (SearchListener) getParentFragment();
        }
        View view = inflater.inflate(R.layout.search_default_page_fragment, container, false);
        historyFragment = com.renvozo.meipaimv.community.search.history.SearchHistoryFragment.newInstance();
        // replace swaps out any inner fragment already in the container, including one restored
        // after recreation.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_history_record, historyFragment)
                .commit();
        return view;
    }
}
