/*
 * Shows recent search keywords, newest first, with one footer that either expands the list or
 * clears the history. Collapsed, at most 3 rows show; expanded, at most 10. With 3 or fewer
 * entries the footer clears; with more it expands first and clears on the next click. Clearing
 * writes the "-1" marker to SettingConfig and posts a SearchHistoryClearEvent, whose receiver
 * calls clearHistory to empty the list and remove the footer.
 */
package com.renvozo.meipaimv.community.search.history;

import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 搜索历史adapter
 */
class SearchHistoryAdapter extends HeaderFooterAdapter {
	//--------------------------------------------------------
	// 数据
	//--------------------------------------------------------
	//搜索历史列表
	private LinkedList<String> history;
	//item点击监听
	private View.OnClickListener itemClickListener;

	//整个列表控件
	private final RecyclerListView recyclerView;

	//历史记录的展开状态，true为历史记录展开，false为折叠状态（默认折叠）
	private boolean expanded = false;

	//列表的footerView
	private View footerView;
	//列表的footerView上的文案
	private TextView footerTextView;

	SearchHistoryAdapter(@NonNull RecyclerListView recyclerView) {
		super(recyclerView);
		this.recyclerView = recyclerView;
		recyclerView.addItemDecoration(new DividerDecoration());
	}

	/**
	 * 设置历史记录尾部的清空按钮文案的图标
	 */
	private void setTextDrawable(@NonNull TextView textView, int rescID) {
		// A resource id of 0 or less removes the left icon. Otherwise the drawable is given bounds
		// from its minimum size, which setCompoundDrawables needs because it does not set bounds
		// itself.
		if (rescID > 0) {
			final Drawable drawable = recyclerView.getResources().getDrawable(rescID);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		} else {
			textView.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 显示footerView
	 */
	private void showFooter() {
		// The footer is inflated once and then reused on later calls.
		if (footerTextView == null) {
			footerView = LayoutInflater.from(MeiPaiApplication.getApplication()).inflate(R.layout.list_search_history_opt, null);
			footerTextView = (TextView) footerView.findViewById(R.id.tv_search_history_opt);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ToastUtils.isFastClick()) {
						//如果历史记录少于等于3条，点击立即清空
						if (getHistoryCount() <= 3) {
							SettingConfig.setSearchUnityHistoryInfo("-1");
							EventBus.getDefault().post(new SearchHistoryClearEvent());
						} else {
							//如果历史记录大于3条
							if (!expanded) {
								expand();
							} else {
								//数量多于3个且已展开
								SettingConfig.setSearchUnityHistoryInfo("-1");
								EventBus.getDefault().post(new SearchHistoryClearEvent());
							}
						}
					}
				}
			});

			final RecyclerView.LayoutParams layoutParams =
					new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			footerView.setLayoutParams(layoutParams);
		}
		// Removing first keeps a repeated show from adding the same footer view twice.
		removeFooter();
		recyclerView.addFooterView(footerView);
	}

	/**
	 * 移除footerView
	 */
	private void removeFooter() {
		if (footerView != null) {
			recyclerView.removeFooterView(footerView);
		}
	}

	/**
	 * 刷新footerView的视图
	 */
	private void refreshFooter() {
		// An empty history removes the footer; otherwise the footer is attached and its text is
		// set to match the count and expanded state.
		if (getHistoryCount() > 0) {
			showFooter();
			updateFooterText();
		} else {
			removeFooter();
		}
	}

	/**
	 * 更新footerView
	 */
	private void updateFooterText() {
		final int size = getHistoryCount();
		if (footerTextView != null) {
			// The text matches the click action in showFooter: the clear text and icon for 3 or
			// fewer entries or when expanded, and the show-all text with no icon when collapsed
			// with more than 3.
			if (size <= 3) {
				footerTextView.setText(R.string.search_unity_clear_history);
				setTextDrawable(footerTextView, R.drawable.ic_clear_history);
			} else {
				if (!expanded) {
					footerTextView.setText(R.string.search_unity_all_history);
					setTextDrawable(footerTextView, 0);
				} else {
					footerTextView.setText(R.string.search_unity_clear_history);
					setTextDrawable(footerTextView, R.drawable.ic_clear_history);
				}
			}
		}
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createHistoryViewHolder(parent, viewType);
	}

	@MainThread
	public void expand() {
		if (!expanded) {
			expanded = true;
			// Expanding changes getBasicItemCount, so every row is refreshed and the footer
			// switches to the clear text.
			notifyDataSetChanged();
			updateFooterText();
		}
	}

	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHistoryItem((HistoryViewHolder) holder, position);
	}

	//item点击监听器
	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	protected void bindHistoryItem(HistoryViewHolder holder, int position) {
		//历史记录关键词
		final String keyword = this.history.get(position);
		holder.itemView.setTag(keyword);
		holder.textView.setText(keyword);
	}

	@MainThread
	public void addHistory(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			// A repeated keyword moves to the front instead of being duplicated: adding b to [a,
			// b, c] gives [b, a, c]. The list itself is not trimmed; display and saving cap it at
			// 10.
			if (history != null && history.contains(keyword)) {
				history.remove(keyword);
			}
			if (history == null) {
				history = new LinkedList<>();
			}
			history.addFirst(keyword);
			notifyDataSetChanged();
			refreshFooter();
		}
	}

	@MainThread
	public void setHistory(List<String> history) {
		boolean needRefreshFooter = false;
		// The expanded flag is kept as it is when the list is replaced.
		if (this.history != null && !this.history.isEmpty()) {
			this.history.clear();
			needRefreshFooter = true;
		}

		if (history != null && !history.isEmpty()) {
			if (this.history == null) {
				this.history = new LinkedList<>();
			}
			this.history.addAll(history);
			needRefreshFooter = true;
		}

		// The rows and the footer are refreshed here when the contents changed.
		if (needRefreshFooter) {
			notifyDataSetChanged();
			refreshFooter();
		}
	}

	protected HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(MeiPaiApplication.getApplication()).inflate(R.layout.list_search_history_item, parent, false);
		HistoryViewHolder holder = new HistoryViewHolder(itemView);
		holder.textView = (TextView) itemView.findViewById(R.id.tv_search_history_record);
		itemView.setOnClickListener(itemClickListener);

		return holder;
	}

	@MainThread
	public void clearHistory() {
		// Resets to collapsed and drops the list, so refreshFooter sees a count of 0 and removes
		// the footer.
		this.expanded = false;
		this.history = null;
		notifyDataSetChanged();
		refreshFooter();
	}

	@MainThread
	public int getHistoryCount() {
		return history == null ? 0 : history.size();
	}

	public LinkedList<String> getHistory() {
		return history;
	}

	@Override
	public int getBasicItemCount() {
		final int count = getHistoryCount();
		// Example: 7 entries show 3 rows collapsed and 7 expanded; 15 entries show at most 10
		// expanded.
		if (!expanded) {
			return Math.min(count, 3);
		} else {
			return Math.min(count, 10);
		}
	}
}
