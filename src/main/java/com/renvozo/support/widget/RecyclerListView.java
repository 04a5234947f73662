/*
 * RecyclerView that keeps ordered lists of header and footer views, gives each one a negative
 * view-type value, and tells a HeaderFooterAdapter about the matching insert or removal when a
 * view is added or removed. The adapter reads those lists through the package-level lookup methods
 * to map positions to types and types back to views. A built-in scroll listener, attached only
 * while a last-item listener is set, compares the last visible position with the end of the
 * headers plus data, less positionOffset, and reports whether that end has been reached. Visible
 * positions are read from linear or staggered grid layout managers.
 */
package com.renvozo.support.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * RecyclerView with header and footer view support
 */
public class RecyclerListView extends RecyclerView {

	/**
	 * footer views
	 */
	private final LinkedList<ViewInfo> footerViews = new LinkedList<>();

	/**
	 * header views
	 */
	private final LinkedList<ViewInfo> headerViews = new LinkedList<>();

	/**
	 * last item visible listener
	 */
	private LastItemVisibleChangeListener lastItemVisibleListener;

	/**
	 * position offset
	 */
	private int positionOffset = 1;

	/**
	 * staggered layout manager support
	 */
	private int[] staggeredPositions;

	/**
	 * current last position
	 */
	private int currentPosition;

	/**
	 * Gates every Log call in this class and is shared by all instances.
	 */
	public static boolean debug = false;

	public RecyclerListView(Context context) {
		this(context,null);
	}

	public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Tells RecyclerView that adapter content changes do not change the size of the view
		// itself.
		this.setHasFixedSize(true);
	}

	/** header view interface */
	final View findHeaderView(int position) {
		// Looks a header up by its view-type value, not by its index, and returns null when none
		// matches.
		if(!headerViews.isEmpty()) {
			for (ViewInfo viewInfo : headerViews) {
				if (viewInfo.position == position) {
					return viewInfo.view;
				}
			}
		}
		return null;
	}

	/** header view interface */
	final ViewInfo getHeaderInfo(int position) {
		// The index here is the adapter position, since headers fill the first positions in list
		// order; an index at or past the header count yields null.
		return position < headerViews.size() ? headerViews.get(position) : null;
	}

	/** header view interface */
	public final void addHeaderView(View view) {
		if(view == null) {
			return;
		}
		// Duplicates are found by identity, so adding the same View twice does nothing.
		boolean hasAdd = false;
		if(!headerViews.isEmpty()) {
			for (ViewInfo viewInfo : headerViews) {
				if (viewInfo.view == view) {
					hasAdd = true;
					break;
				}
			}
		}
		if(!hasAdd) {
			int insertPosition;
			int headerViewsCount = headerViews.size();
			// Types run upward from the last header's type: the first header gets -999, the next
			// -998, and so on.
			insertPosition = !headerViews.isEmpty() ? headerViews.getLast().position+1 : -999;
			headerViews.add(new ViewInfo(insertPosition, view));
			if(this.adapter != null) {

				//如果是向空的headerview容器增加第一个，并且列表已在顶部，则滑动到顶部
				boolean smoothScrollToPosition = false;
				// Only for the first header while the list cannot scroll up, so the new header at
				// position 0 is brought into view.
				if(headerViewsCount == 0 && !canScrollVertically(-1)) {
					smoothScrollToPosition = true;
				}

				//更新
				this.adapter.notifyItemInserted(headerViewsCount);

				//移动
				if(smoothScrollToPosition) {
					smoothScrollToPosition(0);
				}
			}
		}
	}

	/** 添加fixed footerView */
	public final void addFixedFooterView(View view, boolean notifyChanged){
		// Unlike addFooterView, this skips the duplicate check, appends at the very end and gives
		// every fixed footer the same type, -30001.
		if(view == null) {
			return;
		}
		footerViews.addLast(new ViewInfo(-30000-1, view));
		//更新
		if(notifyChanged && this.adapter != null){
			// Notifies only when asked; the view was just appended, so it takes the last adapter
			// position, which is the item count minus one.
			this.adapter.notifyItemInserted(this.adapter.getItemCount() - 1);
		}
	}

	/** footer view interface */
	final View findFooterView(int position) {
		// Matches on the view-type value passed to onCreateViewHolder and returns the first footer
		// with that value, or null.
		if (!footerViews.isEmpty()) {
			for (ViewInfo viewInfo : footerViews) {
				if (viewInfo.position == position) {
					return viewInfo.view;
				}
			}
		}
		return null;
	}

	/** header view interface */
	public final boolean removeHeaderView(View view) {
		boolean result = false;
		if(view == null) {
			return result;
		}

		// Counting from 0 works because each header's index in the list equals its adapter
		// position.
		int removePosition = 0;
		for (Iterator<ViewInfo> iterator = headerViews.iterator(); iterator.hasNext(); ) {
			ViewInfo viewInfo = iterator.next();
			if(viewInfo.view == view) {
				iterator.remove();
				if (adapter != null) {
					//更新
					this.adapter.notifyItemRemoved(removePosition);
				}
				return true;
			}
			removePosition ++;
		}
		return result;
	}

	/** footer view interface */
	final ViewInfo getFooterInfo(int position) {
		// The index is relative to the first footer, as rebased by getItemViewType.
		return position < footerViews.size() ? footerViews.get(position) : null;
	}

	/** footer view interface */
	public final void addFooterView(View view) {
		if(view == null) {
			return;
		}
		// Identity check, as for headers: a View that is already present is not added again.
		boolean hasAdd = false;
		if(!footerViews.isEmpty()) {
			for (ViewInfo viewInfo : footerViews) {
				if (viewInfo.view == view) {
					hasAdd = true;
					break;
				}
			}
		}
		if(debug) {
			Log.d("RecyclerView", "addFooterView [" + view + "], hasAdd ?" + hasAdd);
		}
		if (!hasAdd) {
			int insertPosition;
			if(!footerViews.isEmpty()) {
				// 已有footer存在
				int index = 0;
				if(footerViews.getLast().position <= -30000){
					//fixed footer view存在，则搜索并计算具体位置
					int sumOfFixedFooterViews = 0;
					for(ViewInfo viewInfo : footerViews){
						if(viewInfo.position <= -30000){
							sumOfFixedFooterViews++;
						}
					}
					if(debug) {
						Log.v("RecyclerView","addFooterView->sumOfFixedFooterViews=" + sumOfFixedFooterViews);
					}
					// Example: footers [A at -20001, F at -30001] hold one fixed footer, so index
					// = 2 - 1 = 1 and the new view goes between A and F.
					index = footerViews.size() - sumOfFixedFooterViews;
				} else {
					index = footerViews.size();
				}
				int adapterIndex = -1;
				if(this.adapter != null){
					// Adapter position of the new footer: with 2 headers, 5 basic items and index
					// 1 it is 8. It is computed before the insert, which does not shift the
					// positions in front of it.
					adapterIndex = this.adapter.getHeaderCount() + this.adapter.getBasicItemCount() + index;
				}
				// Each regular footer gets its own view type, one below the last regular footer's
				// (-20001, -20002, ...), since onCreateViewHolder finds the footer by that value.
				footerViews.add(index, new ViewInfo(index > 0 ? footerViews.get(index - 1).position - 1 : -20000-1, view));
				if(this.adapter != null && adapterIndex>=0){
					if(debug) {
						Log.v("RecyclerView","addFooterView->headers=" + adapter.getHeaderCount()
								+",basics=" + adapter.getBasicItemCount()
								+",insertAdapterPosition=" + adapterIndex);
					}
					this.adapter.notifyItemInserted(adapterIndex);
				}
			} else {
				// Read before the footer is added, so the old item count is exactly the position
				// the new last row takes.
				insertPosition = this.adapter != null ? this.adapter.getItemCount() : -1;
				footerViews.add(new ViewInfo(-20000-1, view));
				if(this.adapter != null && insertPosition>=0){
					if(debug) {
						Log.v("RecyclerView","addFooterView->headers=" + adapter.getHeaderCount()
								+",basics=" + adapter.getBasicItemCount()
								+",insertPosition=" + insertPosition);
					}
					this.adapter.notifyItemInserted(insertPosition);
				}
			}

		}
	}

	/** footer view interface */
	public final boolean removeFooterView(View view) {
		// Returns false when nothing matches, including for an empty footer list or a null view,
		// since stored views are never null.
		boolean result = false;
		if(footerViews.isEmpty()) {
			return result;
		}

		// Footers fill the last adapter positions in list order, so the first one sits at the item
		// count less the number of footers, and each footer passed adds one.
		int removePosition = adapter != null ? this.adapter.getItemCount()-footerViews.size() : 0;
		for (Iterator<ViewInfo> iterator = footerViews.iterator(); iterator.hasNext(); ) {
			ViewInfo viewInfo = iterator.next();
			if(viewInfo.view == view) {
				iterator.remove();
				if (adapter != null) {
					//更新
					this.adapter.notifyItemRemoved(removePosition);
				}
				return true;
			}
			removePosition ++;
		}
		return result;
	}

	@Override
	public void setAdapter(@NonNull Adapter adapter) {
		// Only a HeaderFooterAdapter is kept for the header and footer notifications; any adapter
		// is still handed on to RecyclerView.
		if(adapter instanceof HeaderFooterAdapter) {
			this.adapter = (HeaderFooterAdapter) adapter;
		}
		super.setAdapter(adapter);
	}

	/** last item visible listener */
	public final void setOnLastItemVisibleChangeListener(LastItemVisibleChangeListener listener) {
		this.lastItemVisibleListener = listener;
		// Removing first stops the shared scroll listener from being registered twice when this is
		// called again, and a null listener leaves it detached.
		removeOnScrollListener(scrollListener);
		if(listener != null){
			// A new listener restarts the threshold at one item from the end.
			this.positionOffset = 1;
			addOnScrollListener(scrollListener);
		}
	}

	public void setPositionOffset(int positionOffset) {
		// Can only raise the offset: from 1, setting 3 gives 3, and setting 2 after that keeps 3;
		// only setting a listener resets it.
		this.positionOffset = Math.max(positionOffset, this.positionOffset);
	}

	public final void setSection(int position) {
		// Negative positions are ignored, and the jump is immediate, without smooth scrolling.
		if (position >= 0) {
			final LayoutManager layoutManager = getLayoutManager();
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	public final int getFirstVisiblePosition() {
		// Returns 0 when no supported layout manager is set or when the lookup throws.
		int firstVisibleItemPosition = 0;
		// GridLayoutManager is a LinearLayoutManager subclass, so it also takes this branch.
		if (getLayoutManager() instanceof LinearLayoutManager) {
			try {
				LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
				firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
			try {
				StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
				int spanCount = layoutManager.getSpanCount();
				if (spanCount != 0) {
					// The per-span buffer is created once and reused by both visible-position
					// lookups.
					if (staggeredPositions == null) {
						staggeredPositions = new int[spanCount];
					}
					layoutManager.findFirstVisibleItemPositions(staggeredPositions);
					// After sorting, index 0 holds the smallest first position across all spans.
					Arrays.sort(staggeredPositions);
					firstVisibleItemPosition = staggeredPositions[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return firstVisibleItemPosition;
	}

	///////////////////////////////////////
	// PUBLIC INTERFACE
	///////////////////////////////////////

	public final int getFooterViewsCount() {
		return footerViews != null ? footerViews.size() : 0;
	}

	public final int getHeaderViewsCount() {
		return headerViews != null ? headerViews.size() : 0;
	}

	public LastItemVisibleChangeListener getLastItemVisibleChangeListener() {
		return lastItemVisibleListener;
	}

	public final int getLastVisiblePosition() {
		// Same defaults as getFirstVisiblePosition: 0 for other layout managers or on error.
		int lastVisibleItemPosition = 0;
		try {
			if (getLayoutManager() instanceof LinearLayoutManager) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
				lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				if(debug) {
					Log.d("RecyclerView", String.format("LinearLayoutManager getLastVisiblePosition=%d", lastVisibleItemPosition));
				}
			} else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
				// TODO 当麻花状布局时，需要判断是否已经真的滑动到底部
				StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
				int spanCount = layoutManager.getSpanCount();
				if (spanCount != 0) {
					if (staggeredPositions == null) {
						staggeredPositions = new int[spanCount];
					}
					layoutManager.findLastVisibleItemPositions(staggeredPositions);
					Arrays.sort(staggeredPositions);
					// The largest last position over all spans, so spans ending at 14, 17 and 15
					// give 17.
					lastVisibleItemPosition = staggeredPositions[staggeredPositions.length - 1];
					if(debug) {
						Log.d("RecyclerView", String.format("StaggeredGridLayoutManager getLastVisiblePosition=%d", lastVisibleItemPosition));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastVisibleItemPosition;
	}

	///////////////////////////////////////////
	// SCROLL LISTENER
	///////////////////////////////////////////

	/** adds the listener instead of replacing the existing ones */
	@Override
	public final void setOnScrollListener(OnScrollListener listener) {
		addOnScrollListener(listener);
	}

	/** listener callback */
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Only downward scrolls are considered; upward or zero movement never fires the
			// callback.
			if(dy<=0) {
				if(debug) {
					Log.w("RecyclerView",
							String.format("onScrolled dx=%d,dy=%d", dx, dy));
				}
				return;
			}

			Adapter adapter = getAdapter();
			if(adapter == null) {
				return;
			}
			// Counts data items only, without headers and footers, clamped at 0.
			int dataCount = Math.max(0, adapter.getItemCount() - getFooterViewsCount() - getHeaderViewsCount());
			if(debug) {
				Log.d("RecyclerView", String.format("dataCount=%d", dataCount));
			}

			//数据为0时没必要调用以下逻辑
			if(dataCount == 0){
				if(debug) {
					Log.w("RecyclerView", "dataCount is 0 ");
				}
				return;
			}

			LayoutManager layoutManager = getLayoutManager();
			if(layoutManager == null) {
				if(debug) {
					Log.w("RecyclerView", "layoutManager is null ");
				}
				return;
			}

			int lastVisiblePosition = getLastVisiblePosition();
			int visibleItemCount = layoutManager.getChildCount();
			if(debug) {
				Log.d("RecyclerView",
						String.format("visibleItemCount=%d,lastVisiblePosition=%d",visibleItemCount,lastVisiblePosition));
			}

			// Skips while the last visible position is still below the attached child count, as
			// with 6 children showing positions 0 to 5 near the top of the list.
			if(visibleItemCount > lastVisiblePosition) {
				// can`t get last visible position
				if(debug) {
					Log.w("RecyclerView",
							String.format("visibleItemCount[%d] > lastVisiblePosition[%d]", visibleItemCount, lastVisiblePosition));
				}
				return;
			}

			// Counts headers plus data, so with 2 headers, 20 data items and 1 footer this is 22;
			// an offset of 1 makes the threshold 21, the last data item, and an offset of 3 makes
			// it 19.
			final int totalItemCount = adapter.getItemCount() - getFooterViewsCount();
			int lastItemPosition = totalItemCount - positionOffset;

			if(debug) {
				Log.d("RecyclerView",
						String.format("visibleItemCount=%d,lastVisiblePosition=%d,mPositionOffset=%d",
								visibleItemCount, lastVisiblePosition, positionOffset));
			}

			//判断（当前可视状态）最后一个item不能为数据结尾的前positionOffset个数据
			//即lastVisiblePosition < lastItemPosition
			if (lastVisiblePosition < lastItemPosition) {
				//当前位置赋值
				currentPosition = lastVisiblePosition;
				// False fires on every downward scroll event while the last visible item is before
				// the threshold, and the position is recorded so that a later arrival can be
				// detected.
				if (lastItemVisibleListener != null) {
					lastItemVisibleListener.onLastItemVisibleChanged(false);
				}
			}
			else {
				//跟之前位置比较，更新状态
				if (currentPosition < lastVisiblePosition) {
					// True fires only when the last visible position moves past the recorded one,
					// so staying on the same bottom row does not repeat it.
					currentPosition = lastVisiblePosition;
					if (lastItemVisibleListener != null) {
						lastItemVisibleListener.onLastItemVisibleChanged(true);
					}
				} else {
					if(debug) {
						Log.w("RecyclerView",
							String.format("mCurrentPosition[%d]>=lastVisiblePosition[%d]",currentPosition,lastVisiblePosition));
					}
				}
			}
		}
	};

	///////////////////////////////////////////
	// INNER DATA STRUCTURE
	///////////////////////////////////////////

	//header 和 footer内部使用对象
	/** 特殊view封装 */
	static class ViewInfo {
        /**
         * Header or footer view, compared by identity when adding or removing.
         */
        final View view;
        /**
         * View-type value handed to the adapter, not an adapter position: headers count up from
         * -999, regular footers count down from -20001, and fixed footers use -30001.
         */
        final int position;

		ViewInfo(int position, View view) {
			this.position = position;
			this.view = view;
		}
    }

	//////////////////////////////////////////
	// customized interface
	/////////////////////////////////////////

	/**
	 * 底部结束监听
	 *
	 */
	public interface LastItemVisibleChangeListener {

        /**
         * 底部——结束
		 * @param isVisible is last item in visible
         */
        void onLastItemVisibleChanged(boolean isVisible);
    }

	// HeaderFooterAdapter
	private HeaderFooterAdapter adapter;
}
