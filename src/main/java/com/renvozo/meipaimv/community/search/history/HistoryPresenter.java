/*
 * Connects the history list to searching: it loads saved history through a HistoryLoader created
 * on first use, and turns a click on a history row into a search for that row's keyword. release
 * only stops delivery of a pending load.
 */
package com.renvozo.meipaimv.community.search.history;

import android.view.View;

import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SearchListener;

/**
 * 搜索历史presenter
 */
class HistoryPresenter {

	private SearchListener searchProxy;
	//加载器
	private HistoryLoader loader;

	public void release() {
		if (loader != null) {
			loader.clearCallback();
		}
	}

	public void bindAdapter(SearchHistoryAdapter adapter) {
		adapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword comes from the row tag set in SearchHistoryAdapter.bindHistoryItem;
				// clicks do nothing until a search proxy has been set.
				if (searchProxy != null && !ToastUtils.isFastClick() && v.getTag() instanceof String) {
					String keyword = (String) v.getTag();
					searchProxy.search(keyword, SEARCH_FROM.DEFAULT);
				}
			}
		});
	}

	public void loadHistory(HistoryLoader.HistoryLoadCallback callback) {
		if (loader == null) {
			loader = new HistoryLoader();
		}
		loader.loadHistory(callback);
	}

	public void setSearchProxy(SearchListener searchProxy) {
		this.searchProxy = searchProxy;
	}
}
