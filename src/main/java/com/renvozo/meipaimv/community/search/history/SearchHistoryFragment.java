/*
 * Hosts the search history list inside a parent fragment that must implement SearchListener.
 * onCreateView builds the list and adapter, then onActivityCreated checks the parent and sets up a
 * HistoryPresenter that routes row clicks to the parent's search and loads saved keywords back
 * into the adapter. New searches are added through search, the list is written to SettingConfig on
 * every pause, and a SearchHistoryClearEvent from the footer empties it.
 */
package com.renvozo.meipaimv.community.search.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.search.SearchListener;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.support.widget.RecyclerListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 搜索历史（已搜索）
 */
public class SearchHistoryFragment extends BaseFragment implements HistoryLoader.HistoryLoadCallback {

	//--------------------------------------------------------
	// 数据
	//--------------------------------------------------------
	//搜索的adapter
	private SearchHistoryAdapter adapter;
	//回调搜索接口
	private SearchListener searchProxy;
	//搜索历史presenter
	private HistoryPresenter presenter;

	public static SearchHistoryFragment newInstance() {
		SearchHistoryFragment fragment = new SearchHistoryFragment();
		return fragment;
	}

	private void setupPresenter() {
		this.presenter = new HistoryPresenter();
		this.presenter.setSearchProxy(searchProxy);
		this.presenter.bindAdapter(this.adapter);
		// Relies on the adapter built in onCreateView, which runs before onActivityCreated; the
		// loaded history comes back through onHistoryLoaded.
		this.presenter.loadHistory(this);
	}

	/**
	 * 保存历史记录
	 */
	private void saveHistory() {
		// Nothing is written when the list is empty, so a cleared history keeps the "-1" marker
		// stored by the footer. Only the 10 newest keywords are saved: 12 entries save the first
		// 10.
		if (adapter != null && adapter.getHistoryCount() != 0) {
			JSONArray jsonArray;
			if (adapter.getHistoryCount() > 10) {
				jsonArray = new JSONArray(adapter.getHistory().subList(0, 10));
			} else {
				jsonArray = new JSONArray(adapter.getHistory());
			}
			SettingConfig.setSearchUnityHistoryInfo(jsonArray.toString());
		}
	}

	public void search(String keyword) {
		// Blank or whitespace-only keywords are ignored, and the rest are stored trimmed, so " cat
		// " and "cat" become the same entry.
		if (!TextUtils.isEmpty(keyword) && keyword.trim().length() != 0) {
			if (adapter != null) {
				adapter.addHistory(keyword.trim());
			}
		}
	}

	@Override
	public void onHistoryLoaded(List<String> history) {
		final Activity activity = getActivity();
		// A result that arrives after the activity is gone or finishing is dropped.
		if (adapter != null && activity != null && !activity.isFinishing()) {
			adapter.setHistory(history);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void on3EventSearchWord(SearchHistoryClearEvent event) {
		if (adapter != null) {
			adapter.clearHistory();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any parent that is not a SearchListener throws at once, so history clicks are never left
		// without a search target.
		if (getParentFragment() instanceof SearchListener) {
			searchProxy = (SearchListener) getParentFragment();
		} else {
			throw new IllegalStateException(getParentFragment() + " must instanceof OnSearchProxy !");
		}

		setupPresenter();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_recycler_listview, container, false);
		RecyclerListView recyclerListView = (RecyclerListView) view.findViewById(R.id.recycler_listview);
		recyclerListView.setHasFixedSize(true);
		recyclerListView.setItemAnimator(null);
		recyclerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));

		adapter = new SearchHistoryAdapter(recyclerListView);
		recyclerListView.setAdapter(adapter);
		// Registered here and unregistered in onDestroyView, so clear events are handled only
		// while the view exists.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroy() {
		if (presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		// Saving on each pause keeps the stored history in step with the list before the fragment
		// can be stopped or destroyed.
		saveHistory();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
