/*
 * Adapter base that orders adapter positions as headers, then the subclass's basic items, then
 * footers, with the header and footer views held by the RecyclerListView it is built with. Header
 * and footer rows take the negative view type stored with their view, and onCreateViewHolder turns
 * that type back into the stored view wrapped in a FixedViewHolder. Non-negative types go to
 * createItemViewHolder and bindItemViewHolder, with positions shifted past the headers. Subclasses
 * supply the basic item count, item view types, holder creation and binding.
 */
package com.renvozo.support.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter
 * <p>
 * 支持header和footer
 * </p>
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

	/**
	 * list view holding the header and footer views
	 */
	protected RecyclerListView listView;

	public HeaderFooterAdapter(RecyclerListView listView) {
		this.listView = listView;
	}

	@Override
	public final int getItemCount() {
		return getBasicItemCount() + getHeaderCount() + getFooterCount();
	}

	@Override
	public final int getItemViewType(int childPos) {
		int viewType = 0;
		final int headerCount = getHeaderCount();
		final int footerCount = getFooterCount();

		// Example: with 2 headers and 5 basic items, positions 0 to 1 are headers, 2 to 6 are
		// basic items and 7 onward are footers; header types come from the list's header records,
		// which start at -999.
		if (headerCount > 0 && childPos < headerCount) {
			RecyclerListView.ViewInfo viewInfo = listView.getHeaderInfo(childPos);
			viewType = (viewInfo != null ? viewInfo.position : 0);
		}
		else if(childPos >= getBasicItemCount() + getHeaderCount() && footerCount > 0){
			// Rebases the position to the footer's index within the footer list, so position 8 in
			// the example above becomes footer 1.
			childPos = childPos - (getBasicItemCount() + getHeaderCount());
			RecyclerListView.ViewInfo viewInfo = listView.getFooterInfo(childPos);
			viewType = (viewInfo != null ? viewInfo.position : 0);
		}
		else {
			viewType  = getBasicItemViewType(childPos - (headerCount > 0 ? headerCount : 0));
		}

		return viewType;
	}

	protected int getBasicItemViewType(int basicPosition) {
		return 0;
	}

	public abstract int getBasicItemCount();

	public final int getHeaderCount() {
		return listView != null ? listView.getHeaderViewsCount() : 0;
	}

	public final int getFooterCount() {
		return listView != null ? listView.getFooterViewsCount() : 0;
	}

        @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // Negative types are header and footer rows whose views arrive already built, so nothing
        // is bound for them.
        if (viewHolder == null || getItemViewType(i) < 0) {
            return;
        }
        bindItemViewHolder((VH)viewHolder, Math.max(0, i - getHeaderCount()));
    }

    protected abstract void bindItemViewHolder(VH viewHolder, int i);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType < 0) {
            View view;
            // Footer types are -20001 and below (fixed footers -30001) while header types start at
            // -999, so -10000 separates the two lookups.
            if (viewType < -10000) {
                view = listView.findFooterView(viewType);
            } else {
                view = listView.findHeaderView(viewType);
            }
            viewHolder = new FixedViewHolder(view);
        } else {
            viewHolder = createItemViewHolder(viewGroup, viewType);
        }
        return viewHolder;
    }

    protected abstract VH createItemViewHolder(ViewGroup holder, int viewType);


	/**
	 * header 和 footer 在瀑布流布局中占满整行
	 */
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			int pos = holder.getLayoutPosition();
			// Positions before or after the basic items are headers or footers, which span every
			// column.
			if(pos < getHeaderCount() || pos >= getHeaderCount() + getBasicItemCount()) {
				StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
				p.setFullSpan(true);
			}
		}
	}

	static class FixedViewHolder extends RecyclerView.ViewHolder {
		public FixedViewHolder(View itemView) {
			super(itemView);
		}
	}
}
