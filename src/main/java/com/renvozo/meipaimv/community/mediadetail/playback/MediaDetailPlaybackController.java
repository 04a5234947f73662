/*
 * Drives video playback for a detail list by wiring a LinearPlayController (held as the
 * AutoPlayManager) and a FeedPlayControl to the same RecyclerListView and forwarding lifecycle
 * events to them. The DataProvider gates playback: isPlayable decides whether auto-play is
 * blocked, and getMediaData supplies the id published to PlayerHolder. started is set in onResume
 * and cleared in onPause and onStop, and visible follows onUserVisibilityChanged or setVisible;
 * updatePlayback acts only when both are true. The paused and restartRequested flags are read only
 * by updatePlayback, which onPause runs only when both flags are set.
 */
package com.renvozo.meipaimv.community.mediadetail.playback;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayManager;
import com.renvozo.meipaimv.community.feedline.player.FeedPlayControl;
import com.renvozo.meipaimv.community.feedline.player.LinearPlayController;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.lifecycle.LifecycleCallback;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.support.widget.RecyclerListView;

public class MediaDetailPlaybackController implements LifecycleCallback {
    private final AutoPlayManager playerHolder;
    private final FeedPlayControl playerManager;
    private final DataProvider dataProvider;

    private final BaseFragment activity;
    private boolean visible = true;
    private boolean started = false;
    private boolean paused;
    private boolean restartRequested;

    public MediaDetailPlaybackController(@NonNull BaseFragment activity, @NonNull RecyclerListView recyclerListView, @NonNull DataProvider dataProvider) {
        this.activity = activity;
        this.dataProvider = dataProvider;
        // shouldBlock returns true exactly when the provider reports the data as not playable, so
        // the play controller is told to hold off whenever that is the case.
        this.playerHolder = new LinearPlayController(activity, recyclerListView, new LinearPlayController.PlayAllowance() {
            @Override
            public boolean shouldBlock() {
                return !MediaDetailPlaybackController.this.dataProvider.isPlayable();
            }
        });
        this.playerManager = new FeedPlayControl(activity, recyclerListView, playerHolder);
    }

    private void updatePlayback() {
        // Outside the resumed-and-visible window this does nothing. For example, after onStop
        // started is false and the method returns at once.
        if (!visible || !started) {
            return;
        }

        final VideoPlaybackView currentPlayer = this.playerHolder.getCurrentPlayer();
        if (currentPlayer == null) {
            return;
        }

        final MediaData mediaData = this.dataProvider.getMediaData();
        if (mediaData != null) {
            final long currentPlayerId = mediaData.getDataId();
            // Publishes the current media id as the global player id, clearing a different stored
            // id first.
            if (PlayerHolder.getPlayerId() != null && PlayerHolder.getPlayerId() != currentPlayerId) {
                PlayerHolder.setPlayerId(null);
            }
            PlayerHolder.setPlayerId(currentPlayerId);
        }

        // Pause wins over a restart request; a restart pauses only if the player is idle;
        // otherwise it plays only when no player URL is held.
        if (paused) {
            currentPlayer.applyPause(false);
        } else if (restartRequested) {
            currentPlayer.applyPause(currentPlayer.isIdle());
        } else if (!PlayerHolder.hasPlayerUrl()) {
            currentPlayer.start();
        }
    }

    @Override
    public void onPageVisibilityChanged(boolean isFront) {
        // Coming to the front restarts auto-play. Going to the back pauses only while the fragment
        // is still visible, so a hidden fragment is left alone.
        if (isFront) {
            playerHolder.startAutoPlay();
        } else if (activity.isVisible()) {
            playerHolder.pause();
        }
    }

    public void setCurrentPosition(int position) {
        playerManager.setPendingPosition(position);
    }

    public void stopIfPlaying(RecyclerView.ViewHolder viewHolder, MediaBean selectedMedia) {
        if (selectedMedia == null || selectedMedia.getId() == null) {
            return;
        }

        final VideoPlaybackView currentPlayer = this.playerHolder.getCurrentPlayer();
        final MediaBean currentPlayingMedia = currentPlayer == null ? null : currentPlayer.getMediaBean();

        // Compares with longValue because == on two boxed Long objects would compare references.
        // Playback stops only when the playing media matches the selected one.
        if (currentPlayingMedia != null && currentPlayingMedia.getId() != null
                && currentPlayingMedia.getId().longValue() == selectedMedia.getId().longValue()) {
            playerHolder.stopPlayback();
        }
    }

    @Override
    public void onScreenVisibilityChanged(boolean isFront) {
        playerManager.onUserScroll(isFront, true);
    }

    @Override
    public void onUserVisibilityChanged(boolean visibleToUser) {
        setVisible(visibleToUser);
        playerManager.onVisibilityChanged(visibleToUser, true);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {
        this.started = true;
        playerManager.refreshNotification(true);
    }

    @Override
    public void onPause() {
        // Runs before started is cleared, since updatePlayback returns early once started is
        // false. With paused set, the update ends in applyPause(false).
        if (this.restartRequested && this.paused) {
            updatePlayback();
        }
        playerManager.pausePlayer();
        this.started = false;
    }

    @Override
    public void onStop() {
        this.started = false;
        playerManager.checkAndStop(true);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void release() {
        if (playerHolder != null) {
            playerHolder.releasePlayer();
        }
    }

    public AutoPlayManager getPlayer() {
        return this.playerHolder;
    }

    /**
     * Returns the FeedPlayControl's pending position, the same value that setCurrentPosition
     * stores.
     */
    public int getPlaybackState() {
        return playerManager.getPendingPosition();
    }

    /**
     * @return 当前播放时间，播放器不可用时返回 -1
     */
    public int getCurrentTime() {
        // Returns -1 when there is no current player or when it is not a MediaPlayerTextureView,
        // the only player type whose time is read here.
        if (playerHolder.getCurrentPlayer() == null || !(playerHolder.getCurrentPlayer() instanceof MediaPlayerTextureView)) {
            return -1;
        }

        return ((MediaPlayerTextureView) playerHolder.getCurrentPlayer()).getCurrentTime();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRestartRequested(boolean restartRequested) {
        this.restartRequested = restartRequested;
    }

    public void startPlayback() {
        playerManager.playIfSafe();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 视频是否可以播放的控制逻辑
     */
    public interface DataProvider {

        boolean isPlayable();

        MediaData getMediaData();

    }
}
