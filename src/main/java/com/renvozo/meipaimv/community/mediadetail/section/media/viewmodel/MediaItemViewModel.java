/*
 * Binds one media item in the detail list to a texture-based video player, routes the player's
 * events to a MediaItemListener and sizes the player to the media's scaled dimensions. The
 * constructor finds the player and buffer views, then initPlayer registers all player,
 * playback-start, progress, network and double-tap listeners once for the holder's lifetime.
 * onBindMedia either restores the player for the same media or releases it and prepares the new
 * bean, then tags the view with the adapter position and resizes it. onRecycle and
 * releaseAnimation stop, release or pause playback, and a double tap likes the media through the
 * info layout and plays a praise animation.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.doubleclick.DoubleClickActionCallback;
import com.renvozo.meipaimv.community.feedline.doubleclick.DoubleClickPraiseView;
import com.renvozo.meipaimv.community.feedline.doubleclick.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.doubleclick.PraiseContainerListener;
import com.renvozo.meipaimv.community.feedline.media.listener.PlayerListener;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayManager;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.state.PlaybackFlags;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.PlayerCallback;
import com.renvozo.meipaimv.player.PlayerToggleListener;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.player.callback.SizeChangeCallback;
import com.renvozo.meipaimv.util.MediaCompat;
import com.renvozo.meipaimv.widget.VideoBufferAnimView;
import com.renvozo.mtplayer.MediaPlayer;

public class MediaItemViewModel extends MediaViewHolder {

    /**
     * Used only for its window, which both sizes the player in updateViewSize and is handed to the
     * player in initPlayer.
     */
    private final FragmentActivity activity;

    private final MediaItemListener listener;

    /**
     * May be null; onPlayerSet then starts the player itself instead of handing it to the manager.
     */
    private final AutoPlayManager playerCallback;

    /**
     * The layout must hold a MediaPlayerTextureView under R.id.video_view, because the constructor
     * casts it without a check.
     */
    private final MediaPlayerTextureView playerView;

    public MediaItemViewModel(@NonNull FragmentActivity activity, View itemView,
                              @NonNull MediaItemListener listener,
                              int phoneWidth,
                              int realItemWidth,
                              int realItemHeight,
                              int itemSpacing,
                              AutoPlayManager playerCallback,
                              @NonNull LaunchParams launchParams) {
        super(itemView, phoneWidth, realItemWidth, launchParams);
        this.activity = activity;
        this.listener = listener;
        this.playerCallback = playerCallback;
        this.playerView = (MediaPlayerTextureView) itemView.findViewById(R.id.video_view);
        playerView.setBufferAnimView((VideoBufferAnimView) itemView.findViewById(R.id.buffer_view));
        // Must run after playerView is assigned, since every listener registered there reads that
        // field.
        initPlayer();
    }

    /**
     * Computes the scaled width and height from the bean and the window, and touches the video
     * size only when the current layout params differ from them.
     */
    private void updateViewSize(@NonNull MediaBean mediaBean) {
        MediaCompat.MediaViewSizeInfo info = MediaCompat.MediaViewSizeInfo.build(mediaBean, activity.getWindow());
        final int viewWidth = info.scaledWidth;
        final int viewHeight = info.scaledHeight;
        // The cast requires the player's parent to be a ConstraintLayout; any other parent type
        // throws ClassCastException here.
        ConstraintLayout.LayoutParams playerLayoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
        // For example, params already at 1080x608 with a scaled size of 1080x608 skip
        // updateVideoSize, while 1080x1920 would update both fields and the video size.
        if (playerLayoutParams.width != viewWidth || playerLayoutParams.height != viewHeight) {
            playerLayoutParams.width = viewWidth;
            playerLayoutParams.height = viewHeight;
            playerView.updateVideoSize(info.videoSize, viewWidth, viewHeight);
            // requestLayout is called only once the texture is available; before that there is no
            // surface to lay out.
            if (playerView.getVideoPlayerTextureView() != null && playerView.getVideoPlayerTextureView().isAvailable()) {
                playerView.getVideoPlayerTextureView().requestLayout();
            }
        }
        // Runs whether or not the size changed, so the params are reapplied on every bind.
        playerView.setLayoutParams(playerLayoutParams);
    }

    private void initPlayer() {
        // Each item plays once; completion is handled by the listener below instead of a loop.
        playerView.setLooping(false);
        playerView.setWindow(activity.getWindow());
        playerView.setBufferingAnimStartOffset(2000);
        playerView.addPlayerEventListener(new MediaPlayer.PlayerEventListener() {
            @Override
            public boolean onCompletion(MediaPlayer mp) {
                // On completion the view is re-enabled if something disabled it, so later taps
                // reach the player again.
                if (!playerView.isEnabled()) {
                    playerView.setEnabled(true);
                }
                playerView.setPlayState(2);
                return false;
            }
        });
        playerView.addPlayerCallback(new PlayerCallback() {
            @Override
            public boolean onKeyEvent(int keyCode) {
                return listener.onPlayerEvent(keyCode);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onSizeChanged(MediaPlayer mediaPlayer, int movieWidth, int movieHeight) {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {
                // onStart is the only lifecycle callback acted on; it tells the listener which
                // player view is now attached.
                listener.onPlayerAttached(playerView);
            }
        });
        playerView.setOnStartPlayListener(new PlayerToggleListener() {
            @Override
            public void onVisibilityChanged(boolean isPlay) {
                // Fires onStartPlay whether isPlay is true or false, passing the data bound at
                // that moment.
                listener.onStartPlay(MediaItemViewModel.this, getMediaData());
                // The tag is set in onBindMedia as an Integer, so it is unboxed here; before the
                // first bind it is null and no position is reported.
                if (playerView.getTag(R.id.media_detail_adapter_position) != null)
                    listener.onPositionChanged((int) playerView.getTag(R.id.media_detail_adapter_position));
            }
        });
        playerView.addSizeChangeListener(new SizeChangeCallback() {
            @Override
            public void onDimensionsChanged(int recordCount, int totalCount) {
                // Progress counts are forwarded with this holder and its current data so the
                // listener can tell which item reports them.
                listener.onItemProgress(recordCount, totalCount, MediaItemViewModel.this, getMediaData());
            }
        });
        playerView.setOnNetworkMessage(new PlayerListener() {
            @Override
            public void onPlayerSet(VideoPlaybackView player) {
                // With an AutoPlayManager the manager owns starting the player; without one
                // playback begins immediately.
                if (playerCallback != null) {
                    playerCallback.attachPlayer(player);
                } else {
                    player.start();
                }
            }

            @Override
            public void onPlayStart() {
                // A network-related play start is reported to the listener as a retry.
                if (listener != null) {
                    listener.onNetworkRetry();
                }
            }
        });
        // 处理双击点赞
        MediaDoubleClickObserver observer = new MediaDoubleClickObserver(
                new DoubleClickActionCallback() {
                    @Override
                    public boolean isLiked(@Nullable View view) {
                        // Defaults to not liked when the data, the bean or its Boolean liked flag
                        // is null, so a null flag never reaches unboxing.
                        boolean isLiked = false;
                        MediaData mediaData = getMediaData();
                        if (null != mediaData && null != mediaData.getMediaBean()) {
                            MediaBean mediaBean = mediaData.getMediaBean();
                            if (null != mediaBean.getLiked()) {
                                isLiked = mediaBean.getLiked();
                            }
                        }
                        return isLiked;
                    }

                    @Override
                    public void markLiked(@Nullable View view) {
                        // Liking goes through the info layout's like click, so a double tap takes
                        // the same path as pressing the like button; with no info layout it does
                        // nothing.
                        if (getInfoLayout() != null) {
                            getInfoLayout().performLikeClick();
                        }
                    }
                });
        observer.setCallback(new PraiseContainerListener() {
            @Override
            public void onContainerReady(ViewGroup container) {
                // Each ready container gets a new DoubleClickPraiseView using the
                // half-scale-and-alpha animation.
                new DoubleClickPraiseView(container.getContext(), R.anim.anim_half_scale_and_alpha).showIn(container);
            }
        });
        // The observer is bound once here, so each later bind reuses it; it reads the current
        // media through getMediaData.
        playerView.bindDoubleClick(observer, null);
    }

    @Override
    public void onRecycle() {
        playerView.setBufferingAnimStartOffset(2000);
        // With auto-play off the player is stopped; with it on, playback is released with false
        // instead of true as in onBindMedia.
        if (!SettingConfig.isAutoPlayAllowed()) {
            playerView.stop();
        } else {
            playerView.releasePlayback(false);
        }
    }

    @Override
    public void onBindMedia(int position, @NonNull MediaData mediaData, @NonNull LaunchParams launchParams, @NonNull PlaybackFlags playbackFlags) {
        final MediaBean mediaBean = mediaData.getMediaBean();
        // A null bean binds nothing: the position tag, cover and size keep the values from the
        // previous bind.
        if (mediaBean != null) {
            // Same media keeps the existing player state; different media releases it with true
            // and prepares the new bean at this position.
            final boolean isSameMedia = isSameMedia(mediaData);
            if (isSameMedia) {
                playerView.restorePlayer();
            } else {
                playerView.releasePlayback(true);
                // The previous bean is read before prepareMedia replaces it. A null old bean means
                // this view had no media before.
                MediaBean oldMediaBean = playerView.getMediaBean();
                playerView.prepareMedia(position, mediaBean);
                // A fresh view that is not yet prepared reports completion, so the listener treats
                // it as idle.
                if (listener != null && oldMediaBean == null && !playerView.isPrepared()) {
                    listener.onPlayCompleted();
                }
                // The locked playback flag is passed to the player as its from-scroll flag.
                final boolean fromScroll = playbackFlags.isLocked();
                playerView.setIsFromScroll(fromScroll);
                playerView.setStatisticsPlayFrom(launchParams.statistics.playFrom);
            }
            // Set on both branches so that onVisibilityChanged always reads the position from the
            // latest bind.
            playerView.setTag(R.id.media_detail_adapter_position, position);
            // The cover stays visible when auto-play is off, or when this item had a play error.
            if (!SettingConfig.isAutoPlayAllowed() || playerView.hasError()) {
                playerView.showPlayButton();
            }
            // Runs on every bind, even for the same media, so a changed window or bean size takes
            // effect.
            updateViewSize(mediaBean);
        }
    }

    @Override
    public void releaseAnimation() {
        playerView.setBufferingAnimStartOffset(2000);
        // Pauses rather than releases, so the prepared media stays on the view.
        playerView.pausePlayback();
    }

    @Override
    protected void onItemBgClick() {
        super.onItemBgClick();
        // A tap on the item background is forwarded to the player's click handling after the base
        // class has handled it.
        playerView.performClick();
    }

    public MediaPlayerTextureView getPlayerView() {
        return playerView;
    }

    /**
     * Callbacks through which the holder reports playback, progress, key and position events to
     * its owner.
     */
    public interface MediaItemListener {
        void onPlayCompleted();

        void onItemProgress(int l, int t, @NonNull MediaItemViewModel itemViewModel, MediaData mediaData);

        void onPlayerAttached(MediaPlayerTextureView playerView);

        void onStartPlay(@NonNull MediaItemViewModel mediaItemViewModel, MediaData mediaData);

        boolean onPlayerEvent(int event);

        void onNetworkRetry();

        void onPositionChanged(int position);
    }
}
