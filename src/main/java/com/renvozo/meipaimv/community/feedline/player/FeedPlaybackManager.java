/*
 * Tracks the one VideoPlaybackView playing in a RecyclerView along with its MediaBean, which
 * setCurrentPlayer keeps in step. As a ViewFilter, accept adopts each offered player after
 * resetting the listeners, and stops a different previous player. playVisibleVideo tries to hand
 * the player held in PlayerHolder back to the visible item showing the same video, resuming it if
 * paused; otherwise it releases that player. The play methods start the current player only when
 * it is not already playing.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.holder.PlayerViewHolder;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.touch.ResetListener;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.meipaimv.widget.ViewFilter;

import java.util.List;

class FeedPlaybackManager extends ViewFilter implements ResetListener {
	private final RecyclerView recyclerView;
	private VideoPlaybackView playingPlayer;
	private List<ResetListener> listeners;

	FeedPlaybackManager(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	/**
	 * Bean of playingPlayer at the moment it was set; isSameAndPlaying compares ids against it.
	 */
	private MediaBean currentMedia;

	private void notifyListenersStop() {
		if (listeners != null) {
			for (ResetListener listener : listeners) {
				if (listener != null) {
					listener.reset();
				}
			}
		}
	}

	@Override
	public void reset() {
		if (playingPlayer != null) {
			playingPlayer.stop();
		}
		setCurrentPlayer(null);
		currentMedia = null;
	}

	@Override
	public boolean accept(View v) {
		// Other listeners are reset before this player takes over; the filter's own answer comes
		// from the superclass.
		notifyListenersStop();
		if (v instanceof VideoPlaybackView) {
			final VideoPlaybackView player = ((VideoPlaybackView) v);
			if (playingPlayer != null && playingPlayer != player) {
				playingPlayer.stop();
			}
			setCurrentPlayer(player);
			currentMedia = player.getMediaBean();
		}
		return super.accept(v);
	}


	public boolean playVisibleVideo(@Nullable ViewGroup container) {
		// Without a container or a LinearLayoutManager, the held player is released at once,
		// before the try, so PlayerHolder is not cleared on this path.
		if (container == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
			PlayerHolder.releasePlayer();
			return false;
		}
		try {
			final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
			final int first = manager.findFirstVisibleItemPosition();
			final int last = manager.findLastVisibleItemPosition();
			for (int i = first; i <= last; i++) {
				// An empty list reports -1 for both ends, so negative positions are skipped.
				if (i < 0) {
					continue;
				}
				final View view = manager.findViewByPosition(i);
				if (view == null) {
					continue;
				}
				Object tag = view.getTag();
				VideoPlaybackView player = null;
				// The player comes from a PlayerViewHolder tag or, for an untagged item, from a
				// child tagged "MediaPlayerTextureView".
				if (tag instanceof PlayerViewHolder) {
					final PlayerViewHolder holder = (PlayerViewHolder) tag;
					player = holder.getPlayer();
				} else if (tag == null) {
					tag = view.findViewWithTag("MediaPlayerTextureView");
					if (tag instanceof MediaPlayerTextureView) {
						player = (MediaPlayerTextureView) tag;
					}
				}

				if (player == null) {
					continue;
				}

				String newVideo = null;
				if (player.getMediaBean() != null) {
					newVideo = player.getMediaBean().getVideo();
				} else if (player.getMediaBean() != null) {
					newVideo = player.getMediaBean().getVideo();
				}
				// Query strings are stripped first, so the same address with different query
				// parameters still matches.
				boolean newMatched = newVideo != null && PlayerHolder.getPlayerUrl() != null && UrlUtils.stripQuery(newVideo).equals(UrlUtils.stripQuery(PlayerHolder.getPlayerUrl()));

				if (newMatched) {
					// Stops and clears the current player before the matched one is restored.
					reset();
				}

				MediaBean playerMedia = player.getMediaBean();
				boolean perfectMatch = newMatched;
				// When both a held id and a bean exist, the ids must be equal; with no held id,
				// the URL match alone decides.
				if (playerMedia != null && PlayerHolder.getPlayerId() != null) {
					if (PlayerHolder.getPlayerId() == null || playerMedia.getId() == null
							|| PlayerHolder.getPlayerId().longValue() != playerMedia.getId().longValue()) {
						perfectMatch = false;
					}
				}

				boolean restored = false;
				boolean idle = false;
				if (perfectMatch) {
					restored = player.restorePlayer();
					idle = player.isIdle();
				}

				// The player is adopted only if restorePlayer succeeds and it is not idle; the
				// first such item ends the scan.
				if (perfectMatch && restored && !idle) {
					setCurrentPlayer(player);
					if (playingPlayer != null) {
						this.currentMedia = playingPlayer.getMediaBean();
					}

					final VideoPlayer videoPlayer = PlayerHolder.getPlayer();
					if (playingPlayer != null && videoPlayer != null && videoPlayer.isPaused()) {
						playingPlayer.start();
					}
					return true;
				}
			}
			PlayerHolder.releasePlayer();
			return false;
		} finally {
			PlayerHolder.clear();
			PlayerHolder.setPlayerId(null);
		}

	}

	public boolean isSameAndPlaying(VideoPlaybackView player) {
		if (player == null || playingPlayer == null) {
			return false;
		}
		// Both ids must be non-null and equal, and the current player must report loading.
		final boolean sameId = currentMedia != null && currentMedia.getId() != null
				&& player.getMediaBean() != null && player.getMediaBean().getId() != null
				&& currentMedia.getId().longValue() == player.getMediaBean().getId().longValue();
		final boolean playing = playingPlayer.isLoading();
		return sameId && playing;
	}

	public void pauseIfPlaying() {
		if (playingPlayer != null) {
			// Already paused, or paused now, means done; otherwise the player is stopped.
			if (playingPlayer.isPaused() || playingPlayer.pauseIfPlaying()) {
				return;
			}
			playingPlayer.stop();
		}
	}

	public boolean playNewPlayer(VideoPlaybackView player) {
		notifyListenersStop();
		setCurrentPlayer(player);
		// start runs only for a non-null player that is not already playing, and its result is
		// returned.
		return playingPlayer != null && !playingPlayer.isPlaying() && playingPlayer.start();
	}

	public boolean playCurrent() {
		notifyListenersStop();
		return playingPlayer != null && !playingPlayer.isPlaying() && playingPlayer.start();
	}

	public void setCurrentPlayer(@Nullable VideoPlaybackView currentPlayer) {
		this.currentMedia = null;
		if (currentPlayer != null) {
			currentMedia = currentPlayer.getMediaBean();
		}
		this.playingPlayer = currentPlayer;
	}

	public VideoPlaybackView getCurrentPlayer() {
		return playingPlayer;
	}

	public boolean isPlayerPlaying() {
		return playingPlayer != null && playingPlayer.isPlaying();
	}
}
