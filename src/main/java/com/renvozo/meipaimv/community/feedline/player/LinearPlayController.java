/*
 * Configures AutoPlayManager with a policy for a linearly laid-out list. The candidate player view
 * is the first visible item, and playback is available unless PlayAllowance blocks it. Priority is
 * 0 only for a visible, resumed, user-visible, attached fragment in state 0, and 8 otherwise.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.player.BasePlayerViewProvider;
import com.renvozo.support.widget.RecyclerListView;

public class LinearPlayController extends AutoPlayManager {
	public interface PlayAllowance {
		boolean shouldBlock();
	}

	private final RecyclerListView recyclerList;
	private final BaseFragment parentFragment;
	private LinearLayoutManager layoutManager;
	private final PlayAllowance controller;

	public LinearPlayController(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerList, @NonNull PlayAllowance controller) {
		super(fragment, recyclerList);
		this.parentFragment = fragment;
		this.recyclerList = recyclerList;
		this.controller = controller;
		super.setPlaybackPolicy(new BasePlayerViewProvider() {

			@Override
			public View findPlayerView(RecyclerListView recyclerView) {
				// Fetched and cast on the first lookup, so the list must already have a
				// LinearLayoutManager; a later manager swap is not seen.
				if (layoutManager == null) {
					layoutManager = (LinearLayoutManager) LinearPlayController.this.recyclerList.getLayoutManager();
				}
				final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				// An empty list gives position -1, and findViewByPosition then returns null.
				return layoutManager.findViewByPosition(firstVisibleItemPosition);
			}

			@Override
			public boolean isAvailable() {
				return !LinearPlayController.this.controller.shouldBlock();
			}

			@Override
			public int getPriority() {
				final boolean visible = parentFragment.getUserVisibleHint();
				final boolean initiated = parentFragment.getFragmentState() == 0;
				final boolean detached = parentFragment.isDetached();
				return (parentFragment.isVisible() && parentFragment.isResumed() && visible && !detached && initiated) ? 0 : 8;
			}
		});

	}
}
