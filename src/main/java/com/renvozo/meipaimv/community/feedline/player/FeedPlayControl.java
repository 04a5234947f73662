/*
 * Turns fragment and list events into calls on an AutoPlayManager. Visibility, scroll and
 * notification checks either stop or pause the current player, or ask the scheduler to auto-play
 * after 300 ms. Most methods tolerate a null scheduler, but playIfSafe calls it directly, and
 * refreshNotification and checkAndStop dereference fragment. pendingPosition is kept only while
 * PlayerHolder holds a player; otherwise it stays -1.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.media.helper.PlayerHelper;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

public class FeedPlayControl {
	private int pendingPosition = -1;
	private final BaseFragment fragment;
	private final AutoPlayManager scheduler;
	private final RecyclerListView recyclerList;

	public FeedPlayControl(BaseFragment fragment, RecyclerListView recyclerList, AutoPlayManager scheduler) {
		this.fragment = fragment;
		this.scheduler = scheduler;
		this.recyclerList = recyclerList;
	}

	public int getPendingPosition() {
		return pendingPosition;
	}

	/**
	 * Cleared first, so the position is stored only while PlayerHolder has a player; otherwise
	 * getPendingPosition returns -1.
	 */
	public void setPendingPosition(int pendingPosition) {
		this.pendingPosition = -1;
		if (PlayerHolder.getPlayer() != null) {
			this.pendingPosition = pendingPosition;
		}
	}

	private void dispatchStop() {
		if (scheduler != null) {
			scheduler.stop();
		}
	}

	private boolean isFragmentResumed() {
		return fragment != null && fragment.isResumed();
	}

	private void scheduleCallback(long delayed) {
		if (scheduler != null) {
			scheduler.autoPlay(delayed);
		}
	}

	/**
	 * Stops the current player and bails out while the notification tips dialog is showing. It
	 * then schedules auto-play only when bound but the adapter has no items or no player is held.
	 * For example, bound with 0 items schedules a retry, while bound with items and a held player
	 * does not.
	 */
	public void refreshNotification(boolean bound) {
		if (scheduler == null) {
			return;
		}
		PlayerHelper.stopPlayer(scheduler.getCurrentPlayer());
		final FragmentActivity activity = fragment.getActivity();
		if (activity != null && !activity.isFinishing()) {
			final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
			if (supportFragmentManager != null) {
				final Fragment dialogFragment = supportFragmentManager.findFragmentByTag("notification_enabled_tips_dialog");
				if (dialogFragment instanceof AlertDialogFragment && ((AlertDialogFragment) dialogFragment).isShowing()) {
					return;
				}
			}
		}
		boolean needAutoPlay = bound;
		if (needAutoPlay) {
			boolean hasData = false;
			final RecyclerView.Adapter adapter = recyclerList.getAdapter();
			// Any other adapter type counts as having no data.
			if (adapter instanceof HeaderFooterAdapter) {
				HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
				hasData = headerFooterAdapter.getBasicItemCount() > 0;
			}
			needAutoPlay = hasData && PlayerHolder.getPlayer() != null;
		}
		if (bound && !needAutoPlay) {
			scheduleCallback(300);
		}
	}

	public void onVisibilityChanged(boolean bound, boolean attached) {
		if (!attached || !bound) {
			pausePlayer();
		} else if (!MobileNetUtils.isMobileNetDialogShowing() && isFragmentResumed()){
			scheduleCallback(300);
		} else {
			pausePlayer();
		}
	}

	public void playIfSafe() {
		boolean safePlay = scheduler.bindRecyclerView(recyclerList);
		// A failed bind is retried after 300 ms; a successful one marks the current player
		// selected.
		if (!safePlay) {
			scheduleCallback(300);
		} else {
			final VideoPlaybackView currentPlayer = scheduler.getCurrentPlayer();
			if (currentPlayer != null) {
				currentPlayer.setSelected(true);
			}
		}
	}

	public void checkAndStop(boolean forcePause) {
		boolean allowDetachActivity;
		VideoPlaybackView playback = null;
		if (scheduler != null) {
			playback = scheduler.getCurrentPlayer();
		}
		// With forcePause false, or with no activity, any present player is stopped. With
		// forcePause true and an activity present, it stops only when that activity is not on top.
		allowDetachActivity = fragment.getActivity() == null || !forcePause;
		final boolean shouldPause = PlayerHelper.shouldPause(fragment, playback, allowDetachActivity);
		if (shouldPause) {
			dispatchStop();
		}
	}

	public void onUserScroll(boolean visible, boolean bindedRecyclerView) {
		if (visible) {
			dispatchStop();
			return;
		}
		if (isFragmentResumed()) {
			refreshNotification(bindedRecyclerView);
		}
	}

	public void pausePlayer() {
		// While PlayerHolder holds a URL, pausing is skipped.
		if (PlayerHolder.hasPlayerUrl()) {
			return;
		}
		if (scheduler != null) {
			scheduler.pause();
		}
	}
}
