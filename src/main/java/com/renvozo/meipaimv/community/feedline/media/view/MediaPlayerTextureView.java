/*
 * A ConstraintLayout that stacks a lazily created video texture player, a cover image and a play
 * button, and drives playback of one MediaBean through start, pause, stop, restore and release.
 * prepareMedia binds the media and loads its cover; start adds the player when needed and either
 * sends a new request with headers or resumes a paused or completed one. Player events such as
 * prepared, progress, completion and error come back to this view, which updates the buffering
 * controller, cover, play button and a numeric play state, then passes each event on to the
 * listener lists filled by the add methods. Clicks switch between pausing, stopping and starting,
 * and a full release reports play statistics built from progress, completion count and visible
 * time.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renvozo.chaos.c.VideoRequest;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.doubleclick.DoubleClickListener;
import com.renvozo.meipaimv.community.feedline.doubleclick.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.media.BufferingController;
import com.renvozo.meipaimv.community.feedline.media.HeaderUtils;
import com.renvozo.meipaimv.community.feedline.media.listener.BufferViewListener;
import com.renvozo.meipaimv.community.feedline.media.listener.EventListener;
import com.renvozo.meipaimv.community.feedline.media.listener.MtPlayerListener;
import com.renvozo.meipaimv.community.feedline.media.listener.PlayControlListener;
import com.renvozo.meipaimv.community.feedline.media.listener.PlayerListener;
import com.renvozo.meipaimv.community.feedline.player.core.VideoPlayerTextureView;
import com.renvozo.meipaimv.community.mediadetail.section.media.cover.CoverLoader;
import com.renvozo.meipaimv.community.statistics.PlayStatisticsReporter;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.player.PlayerCallback;
import com.renvozo.meipaimv.player.PlayerToggleListener;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.player.callback.PlaybackCallback;
import com.renvozo.meipaimv.player.callback.PlayerMarker;
import com.renvozo.meipaimv.player.callback.SizeChangeCallback;
import com.renvozo.meipaimv.player.callback.VisibilityCallback;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.CacheCleaner;
import com.renvozo.meipaimv.util.MediaCompat;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.NotificationTipsUtil;
import com.renvozo.meipaimv.util.ViewIdUtils;
import com.renvozo.meipaimv.widget.VideoBufferAnimView;
import com.renvozo.meipaimv.widget.ViewFilter;
import com.renvozo.mtplayer.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放不同视频的公共代码
 */
public class MediaPlayerTextureView extends ConstraintLayout implements View.OnClickListener,
        BufferingController.BufferHost, PlaybackCallback, VisibilityCallback,
        SizeChangeCallback, PlayerMarker, VideoPlaybackView, PlayerToggleListener,
        MediaPlayer.PlayerEventListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Also set as the view's tag in the constructor.
     */
    private static final String TAG = "MediaPlayerTextureView";

    /**
     * Wall-clock bounds of one viewing, in milliseconds; -1 means not yet recorded. playVideo sets
     * startTime, onVisibilityChanged sets endTime once, and resetTiming clears both.
     */
    private long startTime = -1L;
    private long endTime = -1;

    /**
     * Reused on every buildHeaders call, so its two keys are overwritten rather than added again.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Created on the first updateCoverLayout call and laid above the player, because it is added
     * at the end of the child list.
     */
    private AppCompatImageView coverView;
    private ImageView playButton;

    /**
     * Multiplies playButtonSize when the button is laid out; with 1.0 the button keeps the
     * dimension resource's size.
     */
    private float scale = 1.0f;

    /**
     * Passed through unchanged into each PlayRecord, together with isFromScroll.
     */
    private int statisticsPlayFrom;
    private long playDuration;
    private int completionCount = 0;
    /**
     * 封面加载动画
     */
    private AlphaAnimation fadeAnimation;
    /**
     * 标示视频是否准备好，能够播放
     */
    private boolean prepared;

    /**
     * Set by bindMedia through setDataSource; start does nothing while it is null.
     */
    private MediaBean mediaBean;
    /**
     * 上次点击时间
     */
    private long lastClickTime;

    // 播放状态：1、2、3
    private volatile int playState = 2;

    /**
     * 控制循环播放
     */
    private boolean looping;

    /**
     * When set, the mobile-network tip on error 10010 hands the restart to this listener instead
     * of calling start directly.
     */
    private PlayerListener networkListener;

    /**
     * Guards the storage dialog shown on error 900 so that repeated errors do not stack dialogs;
     * the dialog's dismiss listener clears it.
     */
    private boolean sdcardDialogShown = false;

    private PlayerToggleListener playerEventListener;
    /**
     * Base side length in pixels, read once in the constructor and scaled by scale in
     * showPlayButton.
     */
    private final int playButtonSize;
    /**
     * Each listener list stays null until its first registration, so every notify method checks
     * for null before looping.
     */
    private List<PlayControlListener> playControlListeners;
    private List<SizeChangeCallback> sizeChangeListeners;
    private List<PlayerCallback> playerCallbacks;
    private List<PlayerToggleListener> visibilityListeners;
    private List<EventListener> viewListeners;
    private boolean isFromScroll;
    private List<MediaPlayer.PlayerEventListener> playerListeners;
    private MtPlayerListener preparedListener;
    /**
     * Gets this view as its BufferHost, so it can reach the buffer view through getBufferView.
     */
    private BufferingController bufferingController = new BufferingController(this);

    /**
     * Passed to MediaViewSizeInfo.build to size the cover and player; setWindow must be called
     * before media is bound for that size to use it.
     */
    private Window window;

    private String videoPath;
    private VideoPlayerTextureView videoPlayer;
    private boolean hasError;
    private boolean touchHandled;
    private MediaDoubleClickObserver feedlineHelper;
    private VideoBufferAnimView bufferAnimView;

    /**
     * 播放进度
     */
    int progress = 0;

    /**
     * 播放时间
     */
    private int currentTime = 0;

    /**
     * A click that would start playback is dropped when this filter accepts the clicked view.
     */
    private ViewFilter clickInterceptor;

    /**
     * Runs on the main looper so the delayed cover hide posted by start touches views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is the one start posts 30 ms ahead when resuming;
                // releasePlayback(true) removes it so a released view keeps its cover.
                case 1:
                    if (coverView != null) {
                        coverView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Listens to its own clicks, so a tap anywhere on the layout goes to onClick.
     */
    public MediaPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag(TAG);
        setOnClickListener(this);
        playButtonSize = context.getResources().getDimensionPixelSize(R.dimen.media_detail_play_button_size);
    }

    /**
     * Points every player event at this view; it is called again after each re-attach and restore,
     * so the player's listeners always lead back here.
     */
    private void bindVideoPlayerListeners() {
        if (videoPlayer != null) {
            videoPlayer.setOnPreparedListener(this);
            videoPlayer.setOnStartPlayListener(this);
            videoPlayer.setOnPlayProgressListener(this);
            videoPlayer.setOnCompletionListener(this);
            videoPlayer.setOnErrorListener(this);
            videoPlayer.setDownloadProgressListener(this);
            videoPlayer.setOnReleaseListener(this);
        }
    }

    /**
     * 设置对应<{@link PlayControlListener}>的回调
     */
    private void notifyPlayControl(boolean onAttach) {
        // onProgress calls this with true while the download is under 100 percent and with false
        // once it reaches 100.
        if (playControlListeners != null) {
            for (PlayControlListener playControlListener : playControlListeners) {
                if (onAttach) {
                    playControlListener.onAttach();
                } else {
                    playControlListener.onDetach();
                }
            }
        }
    }


    /**
     * Runs after the single playerEventListener has been told, in the order the listeners were
     * added.
     */
    private void notifyVisibilityChanged(boolean visible) {
        if (visibilityListeners == null || visibilityListeners.isEmpty()) {
            return;
        }

        for (PlayerToggleListener visibilityCallback : visibilityListeners) {
            visibilityCallback.onVisibilityChanged(visible);
        }
    }

    /**
     * The two values are those onDimensionsChanged stored, and listeners only hear of them when
     * either one changed.
     */
    private void notifyDimensionsChanged(int videoWidth, int videoHeight) {
        if (sizeChangeListeners == null || sizeChangeListeners.isEmpty()) {
            return;
        }

        for (SizeChangeCallback sizeChangeCallback : sizeChangeListeners) {
            sizeChangeCallback.onDimensionsChanged(videoWidth, videoHeight);
        }
    }

    /**
     * Called both from the player callback's onStart and from setSelected(true).
     */
    private void notifyPlayerStart() {
        if (playerCallbacks == null || playerCallbacks.isEmpty()) {
            return;
        }

        for (PlayerCallback playerCallback : playerCallbacks) {
            playerCallback.onStart();
        }
    }

    private void notifyPlayerStop() {
        if (playerCallbacks == null || playerCallbacks.isEmpty()) {
            return;
        }

        for (PlayerCallback playerCallback : playerCallbacks) {
            playerCallback.onStop();
        }
    }

    private void notifyPlayerPause() {
        if (playerCallbacks == null || playerCallbacks.isEmpty()) {
            return;
        }

        for (PlayerCallback playerCallback : playerCallbacks) {
            playerCallback.onPause();
        }
    }

    /**
     * Called by restorePlayer only when the restored player counts as playing.
     */
    private void notifyViewListeners() {
        if (viewListeners == null) {
            return;
        }

        for (EventListener viewListener : viewListeners) {
            viewListener.onEvent();
        }
    }

    /**
     * Called from onCompletion after completionCount has already been increased.
     */
    private void dispatchCompletion(MediaPlayer player) {
        if (playerListeners != null) {
            for (MediaPlayer.PlayerEventListener listener : playerListeners) {
                listener.onCompletion(player);
            }
        }
    }

    /**
     * Stops the spinner through the controller, so any delay set with setBufferingAnimStartOffset
     * is handled there.
     */
    private void stopBufferingAnimation() {
        bufferingController.stopBuffering();
    }

    private void clearPlaybackHint() {
        //空实现
    }

    /**
     * A play button that was never created counts as GONE, which lets onProgress start buffering.
     */
    private int getPlayButtonVisibility() {
        return playButton == null ? View.GONE : playButton.getVisibility();
    }

    /**
     * The requested visibility is a hint that the play state can override, so callers cannot
     * simply hide or show the button.
     */
    public void updatePlayButtonVisibility(int visibility) {
        if (playButton == null) {
            return;
        }

        // With state 2 or 3 a GONE request leaves the button as it is and any other request shows
        // it; a state outside 1 to 3 applies the request directly.
        switch (getPlayState()) {
            case 1: {
                // In state 1 the button shows only once the video has completed and a VISIBLE
                // request is made; otherwise it is hidden.
                if (videoPlayer != null && videoPlayer.isCompleted() && visibility == View.VISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
            break;
            case 2:
            case 3: {
                if (visibility != View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
            break;
            default:
                playButton.setVisibility(visibility);
                break;

        }
    }

    /**
     * 更新封面的布局参数
     */
    private void updateCoverLayout() {
        // 在视频界面，需填充满的ImageView
        MediaCompat.MediaViewSizeInfo sizeInfo = MediaCompat.MediaViewSizeInfo.build(mediaBean, window);
        // Sizes come from the media and window; on later calls only the width and height of the
        // existing layout params change.
        if (coverView == null) {
            // Any explicit visibility change drops the fade listener and animation first, so an
            // old fade cannot hide the cover after it was made visible again.
            coverView = new AppCompatImageView(getContext()){
                @Override
                public void setVisibility(int visibility) {
                    if (fadeAnimation != null) {
                        fadeAnimation.setAnimationListener(null);
                    }
                    coverView.clearAnimation();
                    super.setVisibility(visibility);
                }
            };
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lpCover = new LayoutParams(sizeInfo.scaledWidth, sizeInfo.scaledHeight);
            lpCover.topToTop = LayoutParams.PARENT_ID;
            lpCover.leftToLeft = LayoutParams.PARENT_ID;
            lpCover.rightToRight = LayoutParams.PARENT_ID;
            lpCover.bottomToBottom = LayoutParams.PARENT_ID;
            // Index -1 appends, placing the cover above the player, which is inserted at index 0.
            addView(coverView, -1, lpCover);
        } else {
            // A cover without layout params gets fresh ones sized the same way.
            LayoutParams lpCover = (LayoutParams) coverView.getLayoutParams();
            if(lpCover==null) {
                lpCover = new LayoutParams(sizeInfo.scaledWidth, sizeInfo.scaledHeight);
            }else {
                lpCover.width = sizeInfo.scaledWidth;
                lpCover.height = sizeInfo.scaledHeight;
            }
            coverView.setLayoutParams(lpCover);
        }
    }

    /**
     * Creates the player at most once; a player that was detached from this layout is given a new
     * id and added back with new layout params.
     */
    private void ensureVideoPlayer() {
        if (videoPlayer == null || videoPlayer.getParent() == null) {
            if (videoPlayer == null) {
                videoPlayer = new VideoPlayerTextureView(getContext());
                // The looping flag known at creation is copied in here and copied again on each
                // play and restore, so a later setLooping takes effect at the next play.
                videoPlayer.setIsNeedLoopingFlag(looping);
                bindPlayerCallback();
            }

            videoPlayer.setId(ViewIdUtils.generateViewId());
            MediaCompat.MediaViewSizeInfo sizeInfo = MediaCompat.MediaViewSizeInfo.build(mediaBean, window);
            LayoutParams lpVideoPlayer;
            // For size kind 2 the background turns black and the player's height wraps its
            // content; any other kind gets a transparent background and the scaled height. Width 0
            // with both side constraints makes the player span the parent.
            switch (sizeInfo.videoSize) {
                case 2:
                    setBackgroundResource(R.color.black);
                    lpVideoPlayer = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    break;
                default:
                    setBackgroundResource(android.R.color.transparent);
                    lpVideoPlayer = new LayoutParams(0, sizeInfo.scaledHeight);
                    break;

            }
            lpVideoPlayer.topToTop = LayoutParams.PARENT_ID;
            lpVideoPlayer.leftToLeft = LayoutParams.PARENT_ID;
            lpVideoPlayer.rightToRight = LayoutParams.PARENT_ID;
            lpVideoPlayer.bottomToBottom = LayoutParams.PARENT_ID;
            // Index 0 keeps the player under the cover and the play button.
            addView(videoPlayer, 0, lpVideoPlayer);
            // The layout manager receives the scaled target size, which updateVideoSize can later
            // replace.
            videoPlayer.getLayoutManager().setTargetSize(sizeInfo.scaledWidth, sizeInfo.scaledHeight);
            bindVideoPlayerListeners();
        }
    }

    private void resetTiming() {
        startTime = -1L;
        endTime = -1L;
    }

    /**
     * Needs videoPlayer and mediaBean to be set; start calls it only after checking the media and
     * running ensureVideoPlayer.
     */
    private void playVideo() {
        boolean complete = prepared;
        // Shows buffering only while the player is not yet prepared, so a second play of a
        // prepared video shows no spinner.
        if (!complete) {
            bufferingController.startBuffering();
        }

        // Opens the timing window that onVisibilityChanged closes to get playDuration.
        startTime = System.currentTimeMillis();

        String videoUrl = videoPath;
        VideoRequest request = new VideoRequest(videoUrl, null);
        // The media id as a string is handed to the request as its local path.
        request.setLocalPath(String.valueOf(mediaBean.getId()));

        videoPlayer.play(request, buildHeaders(mediaBean));
        videoPlayer.setIsNeedLoopingFlag(looping);
    }

    /**
     * Synchronized because it reads and writes lastClickTime.
     */
    private synchronized boolean isClickTooFrequent() {
        // The click counts as too frequent when nextTime, given a 500 ms window and the last
        // accepted time, returns that same time; otherwise the returned value becomes the new last
        // click time.
        long nextTime = com.renvozo.meipaimv.base.ToastUtils.nextTime(500L, lastClickTime);
        if (nextTime == lastClickTime) {
            return true;
        }
        lastClickTime = nextTime;
        return false;
    }

    /**
     * A null media leaves the previous media, path and cover untouched.
     */
    private void bindMedia(MediaBean mediaBean) {
        if (mediaBean == null) {
            return;
        }

        // The media is stored before updateCoverLayout runs, because the cover size is built from
        // it.
        setDataSource(mediaBean);

        setVideoPath(mediaBean.getVideo());

        // Hides the double-click view so that a new item starts without it.
        if (feedlineHelper != null) {
            feedlineHelper.setViewVisibility(View.GONE);
        }

        updateCoverLayout();


        Context context = getContext();
        // The application is checked in place of a missing context, and the cover image is only
        // requested when that check passes.
        if(ActivityUtils.isContextValid(context!=null?context:MeiPaiApplication.getApplication())) {
            CoverLoader.createCoverTarget(mediaBean.getCover_pic(), coverView);

        }
      
    }

    /**
     * Returns null for null media; otherwise puts the agent and referrer keys into the shared map
     * and returns its header-string form.
     */
    private String buildHeaders(MediaBean mediaBean) {
        if (mediaBean != null) {
            // The agent value is the fixed prefix followed by the app's version code.
            headers.put("User-Agent", "meipai-android-" + AppUtils.getVersionCode());
            headers.put("Referer", mediaBean.getUrl());

            return HeaderUtils.toHeaderString(headers);
        }

        return null;
    }

    /**
     * Only stores the reference; video path and cover are set separately by bindMedia.
     */
    private void setDataSource(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    /**
     * Installed once, when ensureVideoPlayer creates the player, and passes every player callback
     * on to playerCallbacks.
     */
    private void bindPlayerCallback() {
        videoPlayer.setVideoPlayerCallBack(new PlayerCallback() {

            @Override
            public void onStart() {
                notifyPlayerStart();
            }

            @Override
            public void onSizeChanged(MediaPlayer mp, int width, int height) {
                // Size changes go straight to the callbacks and are not stored in this view.
                if (playerCallbacks == null || playerCallbacks.isEmpty()) {
                    return;
                }

                for (PlayerCallback videoPlayerCallBack : playerCallbacks) {
                    videoPlayerCallBack.onSizeChanged(mp, width, height);
                }
            }

            @Override
            public boolean onKeyEvent(int keyEvent) {
                // With no callbacks the event is treated as handled (true); onError reads this
                // result to decide whether to show its toasts.
                boolean result = true;

                if (playerCallbacks == null || playerCallbacks.isEmpty()) {
                    return true;
                }

                for (PlayerCallback videoPlayerCallBack : playerCallbacks) {
                    // The && stops early, so once one callback returns false the remaining
                    // callbacks are not asked and the result stays false.
                    result = result && videoPlayerCallBack.onKeyEvent(keyEvent);
                }

                return result;
            }

            @Override
            public void onPause() {
                notifyPlayerPause();
            }

            @Override
            public void onResume() {
                if (playerCallbacks == null || playerCallbacks.isEmpty()) {
                    return;
                }

                for (PlayerCallback videoPlayerCallBack : playerCallbacks) {
                    videoPlayerCallBack.onResume();
                }
            }

            @Override
            public void onStop() {
                notifyPlayerStop();
            }
        });
    }

    /**
     * Creates the button once and re-adds it only when it has no parent; returns this so
     * getPlayerView can return the layout.
     */
    public MediaPlayerTextureView showPlayButton() {
        // A button removed by removePlayButton is laid out again here with the current scale.
        if (playButton == null || playButton.getParent() == null) {
            if (playButton == null) {
                playButton = new ImageView(getContext());
                playButton.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // Example: scale 1.5 and a 40 px base size give a 60 px square.
            final int playButtonFinalSize = (int) (scale * playButtonSize);
            LayoutParams lpPlayButton = new LayoutParams(playButtonFinalSize, playButtonFinalSize);
            lpPlayButton.topToTop = LayoutParams.PARENT_ID;
            lpPlayButton.leftToLeft = LayoutParams.PARENT_ID;
            lpPlayButton.rightToRight = LayoutParams.PARENT_ID;
            lpPlayButton.bottomToBottom = LayoutParams.PARENT_ID;
            addView(playButton, -1, lpPlayButton);
            GlideHelper.setPlaceholderResource(playButton, R.drawable.common_media_play_ic);
        }
        return this;
    }

    /**
     * Only removes the button when this layout is its parent, so a button never added or already
     * removed is left alone.
     */
    public void removePlayButton() {
        if (playButton != null && playButton.getParent() == this) {
            removeView(playButton);
        }
    }

    /**
     * Always re-attaches the play button as a side effect.
     */
    @Override
    public View getPlayerView() {
        return showPlayButton();
    }

    /**
     * percentage is the download progress reported by the player's download listener.
     */
    @Override
    public void onProgress(int percentage, float speed, boolean finished) {
        // Example: at 60 percent buffering starts if the player is busy and the button is hidden;
        // at 100 play controls are detached and buffering stops.
        if (percentage < 100) {
            // A null player also starts buffering here, as long as the play button is not visible.
            if ((videoPlayer == null || !videoPlayer.isPlayerIdle()) && getPlayButtonVisibility() != View.VISIBLE) {
                bufferingController.startBuffering();
            }
            notifyPlayControl(true);
        } else {
            notifyPlayControl(false);
            stopBufferingAnimation();
        }
    }

    /**
     * Despite the parameter names, the first value is stored as progress and the second as
     * currentTime.
     */
    @Override
    public void onDimensionsChanged(int current, int duration) {
        // Skipped in state 2, which stop and onError set.
        if (getPlayState() != 2) {
            // Listeners are told only when a value changes; for example, 40 and 1200 arriving
            // twice in a row are forwarded once.
            if (current != progress
                    || this.currentTime != duration) {
                this.progress = current;
                this.currentTime = duration;
                notifyDimensionsChanged(current, duration);
            }

            // Assumes the context is a FragmentActivity; the play tips are tried on every call,
            // even when nothing changed.
            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
            if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                NotificationTipsUtil.tryShowMediaPlayTips(fragmentActivity, fragmentActivity.getSupportFragmentManager(),
                        getMediaBean(), duration, false);
            }
        }
    }

    /**
     * Only changes the background and target size when the player exists; size kind 2 gives a
     * black background as in ensureVideoPlayer.
     */
    public void updateVideoSize(int videoSize, int containerWidth, int containerHeight) {
        if (videoPlayer != null) {
            switch (videoSize) {
                case 2:
                    setBackgroundResource(R.color.black);
                    break;
                default:{
                    setBackgroundResource(android.R.color.transparent);
                }
                break;
            }
            // Uses the given container size, not one built from the media.
            videoPlayer.getLayoutManager().setTargetSize(containerWidth, containerHeight);
        }
    }

    /**
     * position is not used; completion count and timing are reset so statistics start fresh for
     * the new media.
     */
    public void prepareMedia(int position, MediaBean mediaBean) {
        completionCount = 0;
        resetTiming();
        bindMedia(mediaBean);
    }

    /**
     * The extras are ignored; only the state number is stored.
     */
    public void setPlayState(int state, String... extras) {
        this.playState = state;
    }

    /**
     * Only a MediaDoubleClickObserver is kept; any other listener type is ignored.
     */
    public void bindDoubleClick(DoubleClickListener doubleClickListener, View doubleClickView) {
        if (doubleClickListener instanceof MediaDoubleClickObserver) {
            this.feedlineHelper = (MediaDoubleClickObserver)doubleClickListener;
            feedlineHelper.setDoubleClickView(this, doubleClickView);
        }
    }

    /**
     * Null and duplicate listeners are ignored; the list is created on the first add.
     */
    public void addSizeChangeListener(SizeChangeCallback listener) {
        if (listener == null) {
            return;
        }

        if (sizeChangeListeners == null) {
            sizeChangeListeners = new ArrayList<>();
        }

        // contains uses equals, so a listener equal to one already added is not added a second
        // time.
        if (!sizeChangeListeners.contains(listener)) {
            sizeChangeListeners.add(listener);
        }
    }

    /**
     * Null and duplicate callbacks are ignored, as in addSizeChangeListener.
     */
    public void addPlayerCallback(PlayerCallback callback) {
        if (callback == null) {
            return;
        }

        if (playerCallbacks == null) {
            playerCallbacks = new ArrayList<>();
        }

        if (!playerCallbacks.contains(callback)) {
            playerCallbacks.add(callback);
        }
    }

    /**
     * These listeners receive onCompletion through dispatchCompletion.
     */
    public void addPlayerEventListener(MediaPlayer.PlayerEventListener listener) {
        if (listener == null) {
            return;
        }

        if (playerListeners == null) {
            playerListeners = new ArrayList<>();
        }

        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    /**
     * prepared ends up true only when the screen was on; with the screen off, playback is fully
     * released but the prepared listener is still told.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // PowerManager.isScreenOn reports whether the screen is interactive at this moment.
        PowerManager pMp = (PowerManager)MeiPaiApplication.getApplication().getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pMp.isScreenOn();
        if (screenOn) {
            updatePlayButtonVisibility(GONE);
        } else {
            releasePlayback(true);
        }

        if (preparedListener != null) {
            preparedListener.onMtPlayerReady(mp);
        }

        // Set last because releasePlayback clears prepared, and this assignment must decide the
        // final value.
        prepared = screenOn;
    }


    /**
     * With false, only the prepared flag, buffering animation and play button visibility are
     * reset; with true the cover, player, button and counters are reset as well.
     */
    public void releasePlayback(boolean toRelease) {
        // Drops the delayed cover-hide message so the cover shown below stays visible.
        if (toRelease) {
            handler.removeCallbacksAndMessages(null);
        }
        prepared = false;
        stopBufferingAnimation();
        if (toRelease) {
            // Shown again so the released view shows the media cover instead of a stale frame.
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            removePlayButton();
            bufferingController.release();
            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
                // The report runs before progress and completionCount are cleared, because it
                // reads both.
                reportPlayStatistics();
                progress = 0;
                completionCount = 0;
                resetTiming();
            }
        }
        clearPlaybackHint();
        // The button was removed above on a full release, so callers such as stop call
        // showPlayButton afterwards to put it back.
        updatePlayButtonVisibility(View.VISIBLE);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Codes 400, 403, 404, 500, 888400 and 10000 show a toast, when allowed, and fully release the
     * player; any other code only moves the view back to state 2.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error: " + what + "," + VideoPlayer.toSignedShort(extra));
        // need is the player callback's onKeyEvent result for the code, or true when the player or
        // its callback is missing; it only decides whether toasts appear.
        boolean need = videoPlayer != null && videoPlayer.getVideoPlayerCallBack() != null ? videoPlayer.getVideoPlayerCallBack().onKeyEvent(what) : true;
        boolean release = false;
        // 404, 500 and 888400 share the download-failed message.
        switch (what) {
            case 400: {
                if (need) {
                    ToastUtils.showTextRes(R.string.local_net_error);
                }
                release = true;
            }
            break;
            case 403: {
                if (need) {
                    ToastUtils.showTextRes(R.string.video_error_403);
                }
                release = true;
            }
            break;
            case 404:
            case 500:
            case 888400: {
                if (need) {
                    ToastUtils.showTextRes(R.string.video_download_failed);
                }
                release = true;
            }
            break;
            case 10000: {
                if (need) {
                    ToastUtils.showTextRes(R.string.video_play_error);
                }
                release = true;
            }
            break;
        }
        // Clears the stored seek position before releasing, so a later start begins from zero.
        if (release) {
            VideoPlayer.setPreSeek(0L, null);
            releasePlayback(true);
        }
        // These steps run for every error code, including those the first switch does not list.
        setPlayState(2);
        this.prepared = false;
        hasError = true;
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        showPlayButton();
        updatePlayButtonVisibility(View.VISIBLE);
        stopBufferingAnimation();
        // A second switch for codes that need extra handling; 888400 was already released in the
        // first switch.
        switch (what) {
            case 900: {
                // The cache is cleared only once per dialog, because the flag is set before
                // clearing.
                if (!sdcardDialogShown) {
                    sdcardDialogShown = true;
                    CacheCleaner.getInstance(MeiPaiApplication.getApplication()).clearAll();
                    try {
                        FragmentActivity context = (FragmentActivity) getContext();
                        final AlertDialogFragment dialogFragment = new AlertDialogFragment.Builder(context)
                                .setMessage(getResources().getString(R.string.sdcard_unenough_unload_1) + "\n" +
                                        getResources().getString(R.string.sdcard_unenough_unload_2)).setNeutralButton(R.string.goon_play, new AlertDialogFragment.ItemClickListener() {
                                    @Override
                                    public void onItemSelected(int which) {
                                        // The neutral button retries playback through start.
                                        start();
                                    }
                                }).setOnDismissListener(new AlertDialogFragment.DismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        sdcardDialogShown = false;
                                    }
                                }).create();
                        dialogFragment.show(context.getSupportFragmentManager(), AlertDialogFragment.TAG);
                    } catch (Exception e) {
                        // A failure while building or showing the dialog, such as a context that
                        // is not a FragmentActivity, is logged and otherwise ignored.
                        Debug.logException(e);
                    }
                }
            }
            break;
            case 10010: {
                // The tip is shown only when the device is on a mobile network.
                if (getContext() != null && MobileNetUtils.isMobileNetwork()) {
                    MobileNetUtils.showMobileNetTip((FragmentActivity) getContext(), new MobileNetUtils.DismissListener() {
                        @Override
                        public void onDismiss(MobileNetUtils.DismissType whichButton) {
                            switch (whichButton) {
                                // Cancel stops playback and shows the play button; any other
                                // choice restarts playback.
                                case CANCEL:
                                    stop();
                                    getPlayerView();
                                    updatePlayButtonVisibility(View.VISIBLE);
                                    break;
                                default:
                                    // The network listener, when set, gets the play start and this
                                    // view; otherwise start is called directly.
                                    if (networkListener != null) {
                                        networkListener.onPlayStart();
                                        networkListener.onPlayerSet(MediaPlayerTextureView.this);
                                    } else {
                                        start();
                                    }
                                    break;
                            }
                        }
                    }, false);
                }
            }
            break;
            case 888400:{
                clearPlaybackHint();
            }
            break;
        }
        // Always returns false, whatever the code.
        return false;
    }

    @Override
    public boolean hasError() {
        return hasError;
    }

    /**
     * A completion counts one more finished loop, which reportPlayStatistics turns into a play
     * rate.
     */
    @Override
    public boolean onCompletion(MediaPlayer mp) {
        // Resets the buffering controller before listeners run, so the state they see has no
        // buffering in progress.
        bufferingController.reset();
        completionCount++;
        dispatchCompletion(mp);
        FragmentActivity context = (FragmentActivity) getContext();
        // When the play tips are shown, playback stops and the play button returns; otherwise the
        // player goes on as it would.
        if (context != null && !context.isFinishing()
                && NotificationTipsUtil.tryShowMediaPlayTips(context, context.getSupportFragmentManager(), getMediaBean(), -1, true)) {
                stop();
                showPlayButton();
        }
        return false;
    }

    /**
     * Returns false and changes nothing when no player exists.
     */
    @Override
    public boolean applyPause(boolean stop) {
        boolean result = false;
        if (videoPlayer != null) {
            setPlayState(3);
            // release(false) is called on the player itself; this view's own release steps run
            // only through stop.
            videoPlayer.release(false);
            // With stop true the state set above is replaced by 2 inside stop.
            if (stop) {
                stop();
            }
            result = true;
        }
        return result;
    }

    /**
     * Only cancels the buffer animation view; the player and play state are not touched.
     */
    @Override
    public void pausePlayback() {
        if (bufferAnimView != null) {
            bufferAnimView.cancel();
        }
    }

    /**
     * Selection is turned into start or pause notices for playerCallbacks; the view's own selected
     * state is not changed.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            notifyPlayerStart();
        } else {
            notifyPlayerPause();
        }
    }

    /**
     * Called by the player when playback becomes visible or hidden.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {

        // Records the duration once per timing window. Example: startTime 1000 and hidden at 4500
        // give playDuration 3500; later hides do nothing until resetTiming.
        if (!visible && startTime > 0 && endTime < 0) {
            endTime = System.currentTimeMillis();
            playDuration = endTime - startTime;
        }

        // The fade only runs when the cover is currently showing.
        if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
            if (fadeAnimation == null) {
                // The cover fades from half opacity to fully clear over 600 ms; the animation is
                // reused by later calls.
                fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
                fadeAnimation.setDuration(600);
            }
            // A new listener is set each time, because the cover's setVisibility override clears
            // it.
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (coverView != null) {
                        coverView.setVisibility(GONE);
                    }
                }
            });
            // The cover becomes GONE when the fade ends, unless its visibility is set first, which
            // cancels the fade.
            coverView.startAnimation(fadeAnimation);
        }
        // In state 1 this hides the button; in states 2 and 3 a GONE request leaves it as it is.
        updatePlayButtonVisibility(View.GONE);
        if (playerEventListener != null) {
            playerEventListener.onVisibilityChanged(visible);
        }

        notifyVisibilityChanged(visible);
    }

    public void clearCoverAnimation() {
        if (coverView != null) {
            coverView.clearAnimation();
        }
        if (feedlineHelper != null) {
            feedlineHelper.resetTransientView();
        }
    }

    /**
     * Moves to state 2 and releases playback, keeping the player alive only when it was already
     * idle in state 2.
     */
    @Override
    public void stop() {
        VideoPlayer.setPreSeek(0L, null);
        // Checked before the state is reset, so the button is added back when stopping from state
        // 1.
        if (getPlayState() == 1) {
            showPlayButton();
        }
        // Full release is the default; only an idle player already in state 2 gets the light
        // reset.
        boolean stopPlayer = true;
        if (videoPlayer != null && videoPlayer.isPlayerIdle() && getPlayState() == 2) {
            stopPlayer = false;
        }
        setPlayState(2);
        // showPlayButton runs after this because a full release removes the button.
        releasePlayback(stopPlayer);
        showPlayButton();
    }

    /**
     * Returns false when no path is set or the player cannot restore from the path; otherwise it
     * rebuilds the view state from the player's state.
     */
    @Override
    public boolean restorePlayer() {
        boolean result = true;
        // A player is created first only when a path exists, so restoring can happen before any
        // start.
        if (videoPath != null && videoPlayer == null) {
            ensureVideoPlayer();
        }
        // restoreFrom is asked for the current path.
        if (videoPath == null || videoPlayer == null || !videoPlayer.restoreFrom(videoPath)) {
            result = false;
        } else {
            // The player state is mapped to a view state: playing gives 1, paused gives 3, idle
            // gives 2, not completed gives 1; completed stays at 2 and is not counted as playing.
            setPlayState(2);
            boolean playing;
            if (videoPlayer.isPlaying()) {
                playing = true;
                setPlayState(1);
            } else if (videoPlayer.isPaused()) {
                playing = true;
                setPlayState(3);
            } else if (videoPlayer.isPlayerIdle()) {
                playing = false;
                setPlayState(2);
            } else if (!videoPlayer.isCompleted()) {
                playing = true;
                setPlayState(1);
            } else {
                playing = false;
            }
            // Called again so that a restored player that is not attached here is added back
            // before buttons and buffering are set.
            ensureVideoPlayer();
            // In state 1 and not completed, a buffer-ready player shows the buffering spinner,
            // otherwise the play button is shown.
            if (getPlayState() != 3 &&
                    getPlayState() != 2 &&
                    !videoPlayer.isCompleted()) {
                if (videoPlayer.isBufferReady()) {
                    bufferingController.startBuffering();
                    updatePlayButtonVisibility(GONE);
                } else {
                    bufferingController.stopBuffering();
                    if (playButton == null) {
                        showPlayButton();
                    }
                    updatePlayButtonVisibility(View.VISIBLE);
                }
            } else {
                bufferingController.stopBuffering();
                if (playButton == null) {
                    showPlayButton();
                }
                updatePlayButtonVisibility(View.VISIBLE);
            }
            // Copies the player's own prepared flag, which can differ from the value this view
            // last stored.
            prepared = videoPlayer.isPrepared();
            videoPlayer.setOnNewMediaListener(this);
            bindVideoPlayerListeners();
            videoPlayer.setIsNeedLoopingFlag(looping);
            // Playing here includes the paused state; dimension listeners get the player's
            // position as their second value.
            if (playing){
                notifyViewListeners();
                onDimensionsChanged(0, (int)videoPlayer.getCurrentPosition());
            }
            if (coverView != null) {
                if (!playing) {
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    coverView.setVisibility(View.GONE);
                }
            }
            // Called after listeners and looping are rebound, so later events reach this view.
            videoPlayer.restartPlayback();
        }
        return result;
    }

    @Override
    public BufferViewListener getBufferView() {
        return bufferAnimView;
    }

    public float getCurrentRation() {
        return getRotation();
    }

    public final int getCurrentTime() {
        return currentTime;
    }

    @Override
    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public int getPlayState() {
        return playState;
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }

    public VideoPlayerTextureView getVideoPlayerTextureView() {
        return videoPlayer;
    }

    @Override
    public int getViewVisibility() {
        return getVisibility();
    }

    @Override
    public boolean isIdle() {
        return videoPlayer != null && videoPlayer.isPlayerIdle();
    }

    /**
     * Returns false and does nothing when no media is bound or the view is disabled.
     */
    @Override
    public boolean start() {
        boolean playing = true;
        // The player is made sure to exist and be attached before its pause and completion states
        // are read below.
        if (mediaBean != null && isEnabled()) {
            ensureVideoPlayer();
            videoPlayer.setOnNewMediaListener(this);
            setPlayState(1);
            hasError = false;
            touchHandled = false;
            updatePlayButtonVisibility(GONE);
            // A new play starts only when the player is neither paused nor completed; otherwise
            // the cover is hidden after 30 ms and the player's resumePlaying plays on.
            if (!videoPlayer.isPaused() && !videoPlayer.isCompleted()) {
                playVideo();
            } else {
                handler.sendEmptyMessageDelayed(1, 30);
                videoPlayer.resumePlaying();
            }
        } else {
            playing = false;
        }
        return playing;
    }

    /**
     * Example: completionCount 3 and progress 100 give 2 + 1.0 = 3.0; completionCount 2 and
     * progress 40 give 2 + 0.4 = 2.4. No report is sent when the media, its id or its time is
     * null.
     */
    public void reportPlayStatistics() {
        if (mediaBean == null) {
            return;
        }
        Long id = mediaBean.getId();
        if (id == null) {
            return;
        }
        Integer time = mediaBean.getTime();
        if (time == null) {
            return;
        }

        // At progress 100 the last completion is already in progress, so one is taken off to avoid
        // counting it twice; max keeps the count from going below zero.
        int completionRate = progress == 100 ? completionCount - 1 : completionCount;
        completionRate = Math.max(0, completionRate);
        // playDuration is the one measured in onVisibilityChanged and stays 0 if the view was
        // never hidden.
        float playRate = completionRate + (float)progress / 100;

        PlayStatisticsReporter.PlayRecord record = new PlayStatisticsReporter.PlayRecord(id, time, playRate, playDuration, statisticsPlayFrom, isFromScroll);
        PlayStatisticsReporter.getInstance().reportPlay(record);
    }

    /**
     * Returns true only when it changed the view to paused; the player's isPlaybackPaused call
     * decides whether pausing took place.
     */
    @Override
    public boolean pauseIfPlaying() {
        boolean playing = false;
        // isPlaying is checked first, so isPlaybackPaused is only called on a playing player.
        if (isPlaying() && videoPlayer != null && videoPlayer.isPlaybackPaused()) {
            setPlayState(3);
            playing = true;
            stopBufferingAnimation();
            showPlayButton();
            updatePlayButtonVisibility(View.VISIBLE);
        }
        return playing;
    }

    @Override
    public void refresh() {
        if (videoPlayer != null) {
            videoPlayer.startPlayback();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return videoPlayer != null && videoPlayer.isPaused();
    }

    public boolean isLooping() {
        return videoPlayer != null && videoPlayer.isLooping();
    }

    /**
     * Clicks closer together than the 500 ms window are dropped before touchHandled is reset.
     */
    @Override
    public void onClick(View v) {
        // touchHandled tells isTouchHandled callers whether this click paused or stopped playback.
        if (isClickTooFrequent()) {
            return;
        }
        touchHandled = false;
        // A click first pauses a playing player, then stops a playing or buffering player, and
        // otherwise starts playback unless the click interceptor accepts it.
        if (pauseIfPlaying()) {
            touchHandled = true;
        } else if (isPlaying() || (bufferAnimView != null && bufferAnimView.getVisibility() == View.VISIBLE)) {
            touchHandled = true;
            showPlayButton();
            // The button is created if needed by showPlayButton, so it is never null here.
            playButton.setVisibility(View.VISIBLE);
            stop();
        } else {
            // A start click can be consumed by the interceptor, which leaves the view as it is.
            boolean intercept = clickInterceptor != null && clickInterceptor.accept(v);
            if (!intercept) {
                //开始播放
                start();
            }
        }
    }

    public boolean isPlayerBufferReady() {
        return videoPlayer != null && videoPlayer.isBufferReady();
    }

    public boolean isPlayerPreparing() {
        return videoPlayer != null && videoPlayer.isPreparing();
    }

    /**
     * True while the player is playing, paused, looping, buffer-ready or preparing; false with no
     * player.
     */
    @Override
    public boolean isLoading() {
        return isPlaying() || isPaused() || isLooping() || isPlayerBufferReady() || isPlayerPreparing();
    }

    @Override
    public boolean isTouchHandled() {
        return touchHandled;
    }

    public void setBufferAnimView(VideoBufferAnimView bufferAnimView) {
        this.bufferAnimView = bufferAnimView;
    }

    /**
     * The offset is passed to the buffering controller as its delay.
     */
    public void setBufferingAnimStartOffset(int offset) {
        bufferingController.setDelay(offset);
    }

    public void setIsFromScroll(boolean isFromScroll) {
        this.isFromScroll = isFromScroll;
    }

    /**
     * Only stored here; the player receives the flag on creation, each play and each restore.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnNetworkMessage(PlayerListener listener) {
        this.networkListener = listener;
    }

    public void setOnStartPlayListener(PlayerToggleListener listener) {
        this.playerEventListener = listener;
    }

    public void setStatisticsPlayFrom(int from) {
        this.statisticsPlayFrom = from;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    /**
     * Starts buffering only when a buffer animation view is set.
     */
    @Override
    public void onFinished() {
        if (bufferAnimView != null) {
            bufferingController.startBuffering();
        }
    }


    @Override
    public void onDetach() {
        //空实现
    }

}
