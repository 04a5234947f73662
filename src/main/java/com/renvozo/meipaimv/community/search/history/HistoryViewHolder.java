/*
 * Row holder for one history keyword; the adapter assigns textView after construction.
 */
package com.renvozo.meipaimv.community.search.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class HistoryViewHolder extends RecyclerView.ViewHolder {
	TextView textView;

	HistoryViewHolder(View itemView) {
		super(itemView);
	}
}
