/*
 * Decides which video in a RecyclerListView feed plays automatically, and starts or stops it
 * through a FeedPlaybackManager. Selection runs in selectAndPlay. The playback policy may name a
 * view; otherwise the visible non-header item with the tallest visible area is chosen, and
 * tryPlayView pulls out its player and starts it. autoPlay schedules that selection through two
 * handlers on the constructing thread's looper, and the paused flag together with markPaused lets
 * stop and pause cancel any selection still waiting. canAutoPlay gates selection on fragment
 * visibility and the policy's priority.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.media.helper.PlayerHelper;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.holder.PlayerViewHolder;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.BasePlayerViewProvider;
import com.renvozo.meipaimv.player.PlayerViewProvider;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 视频自动播放管理器，负责处理列表滚动、可见性变化等场景下的自动播放逻辑。
 */
public class AutoPlayManager {

    private final BaseFragment fragment;

    private final RecyclerListView recyclerView;
    private final FeedPlaybackManager videoSelector;

    /**
     * Set by markPaused and cleared by scheduleResume. The delayed runnable posted by
     * scheduleResume checks it, so a pause set in the meantime skips that selection.
     */
    private boolean paused = false;
    /**
     * Both handlers use the looper of the thread that ran the constructor, so that thread must
     * have one. scrollHandler runs selection on message 0, and playHandler carries the 100 ms
     * resume runnable.
     */
    private final Handler scrollHandler;
    private final Handler playHandler;
    private final Looper looper;

    /**
     * 自动播放策略（复用 {@link PlayerViewProvider} 作为通用播放可用性策略）。
     * 默认从 {@link SettingConfig#isAutoPlayAllowed()} 读取可用性。
     */
    @NonNull
    private PlayerViewProvider playbackPolicy;

    public AutoPlayManager(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView) {
        this.looper = Looper.myLooper();
        this.playHandler = new Handler(this.looper);
        this.scrollHandler = new Handler(this.looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With a delay below 100 ms this message arrives first, and its markPaused removes
                // the pending resume runnable, so selection runs once. With a longer delay the
                // runnable selects first and this message selects again.
                if (msg.what == 0) {
                    markPaused();
                    selectAndPlay();
                }
            }
        };
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.videoSelector = new FeedPlaybackManager(this.recyclerView);
        this.playbackPolicy = new BasePlayerViewProvider() {
            @Override
            public boolean isAvailable() {
                return SettingConfig.isAutoPlayAllowed();
            }
        };
    }

    /**
     * Finds the player for an item view, either from a PlayerViewHolder tag or from a child tagged
     * "MediaPlayerTextureView". Returns true only when that player is already the playing one or a
     * new playback was started.
     */
    private boolean tryPlayView(View view) {
        if (view == null) {
            return false;
        }

        Object tag = view.getTag();
        VideoPlaybackView player = null;

        if (tag instanceof PlayerViewHolder) {
            player = ((PlayerViewHolder) tag).getPlayer();
        } else {
            final View targetView = view.findViewWithTag("MediaPlayerTextureView");
            if (targetView instanceof MediaPlayerTextureView) {
                player = (MediaPlayerTextureView) targetView;
            }
        }

        boolean isPlayNewVideo = false;
        boolean allowAutoPlay = isAutoPlayEnabled();

        if (player != null && player.getViewVisibility() == View.VISIBLE) {
            // Returning early keeps the current video running instead of stopping and restarting
            // it on every settle.
            if (getVideoSelector().isSameAndPlaying(player)) {
                return true;
            }

            // Any other playback is stopped first. This goes through stop(), which also cancels
            // pending scheduled selections and resets the selector.
            stopPlayback();

            if (canAutoPlay() && allowAutoPlay) {
                // A new player is started only when the policy's accepts returns false for it.
                if (!playbackPolicy.accepts(player)) {
                    isPlayNewVideo = getVideoSelector().playNewPlayer(player);
                }
            } else {
                // When auto-play is off or not possible, the player view is only made visible and
                // nothing starts.
                player.getPlayerView().setVisibility(View.VISIBLE);
            }
        }
        if (isPlayNewVideo) {
            return true;
        }
        return false;
    }


    /**
     * Fragment 是否处于可见状态
     *
     * @param fragment Fragment
     * @return Fragment是否可见
     */
    public static boolean isFragmentVisible(BaseFragment fragment) {
        boolean isParentHidden = fragment.isParentHidden();
        boolean userVisibleHint = fragment.getUserVisibleHint();
        // All five conditions must hold; fragment state 0 is the only state accepted, and the
        // variable isResumed holds fragment.isVisible().
        boolean isIdle = fragment.getFragmentState() == 0;
        boolean isDetached = fragment.isDetached();
        boolean isResumed = fragment.isVisible();
        return !isParentHidden && userVisibleHint && !isDetached && isResumed && isIdle;
    }


    private FeedPlaybackManager getVideoSelector() {
        return this.videoSelector;
    }

    private RecyclerListView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Clears paused and posts selectAndPlay 100 ms later on playHandler; the run is skipped if
     * paused has been set again by then.
     */
    private void scheduleResume() {
        paused = false;
        playHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    selectAndPlay();
                }
            }
        }, 100);
    }

    private void markPaused() {
        paused = true;
        // Removing every playHandler callback cancels a resume posted by scheduleResume.
        playHandler.removeCallbacksAndMessages(null);
    }

    private void clearScrollCallbacks() {
        scrollHandler.removeCallbacksAndMessages(null);
    }


    private boolean isAutoPlayEnabled() {
        return playbackPolicy.isAvailable();
    }

    private boolean selectAndPlay() {
        // While the mobile-network dialog is up, all playback and pending selections stop. The
        // current player reference is saved before stop() resets the selector and is put back
        // afterwards, so the same player can be resumed later.
        if (MobileNetUtils.isMobileNetDialogShowing()) {
            markPaused();
            clearScrollCallbacks();
            VideoPlaybackView playingPlayer = getVideoSelector().getCurrentPlayer();
            stop();
            getVideoSelector().setCurrentPlayer(playingPlayer);
            return false;
        }
        RecyclerListView recyclerListView = getRecyclerView();
        // The fallback scan below casts to LinearLayoutManager, so under any other layout manager
        // nothing is selected.
        if (!canAutoPlay() || !(recyclerListView.getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        // The policy's findPlayerView gets first choice; a null result falls through to the
        // tallest-visible-item scan.
        View centerView = findCenterView();
        boolean isPlaySuccess = false;
        if (centerView == null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerListView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            Rect rect = new Rect();
            View tempView = null;
            int maxHeight = 0;
            Rect listRect = new Rect();
            recyclerListView.getLocalVisibleRect(listRect);
            for (int j = firstVisibleItemPosition; j <= lastVisibleItemPosition; j++) {
                // Positions below getHeaderViewsCount() are header rows and are never played.
                if (j < recyclerListView.getHeaderViewsCount()) {
                    continue;
                }
                tempView = layoutManager.findViewByPosition(j);
                if (tempView != null) {
                    tempView.getLocalVisibleRect(rect);
                    // Only items whose visible top is at or above the list's visible bottom count.
                    // The largest visible height wins, and a tie keeps the earlier item. Example:
                    // visible heights of 300 and 700 pick the second item.
                    if (rect.top <= listRect.bottom) {
                        int tempMaxHeight = rect.bottom - rect.top;
                        if (tempMaxHeight > maxHeight) {
                            maxHeight = tempMaxHeight;
                            centerView = tempView;
                        }
                    }
                }
            }
            if (centerView != null) {
                isPlaySuccess = tryPlayView(centerView);
            }
            // If no candidate was found or it did not start, any current playback is stopped.
            if (!isPlaySuccess) {
                stopPlayback();
            }
        } else {
            isPlaySuccess = tryPlayView(centerView);
        }
        return isPlaySuccess;
    }

    private View findCenterView() {
        return playbackPolicy.findPlayerView(recyclerView);
    }

    private boolean canAutoPlay() {
        boolean canAutoPlay = isFragmentVisible(fragment);
        // Priority 8 disables auto-play regardless of visibility; every other priority keeps the
        // visibility result.
        switch (playbackPolicy.getPriority()) {
            case 8: {
                canAutoPlay = false;
                break;
            }
            default:
                break;
        }

        return canAutoPlay;
    }

    public void attachPlayer(VideoPlaybackView videoPlaybackTextureView) {
        getVideoSelector().playNewPlayer(videoPlaybackTextureView);
    }

    /**
     * A null provider is ignored, so playbackPolicy stays non-null.
     */
    public void setPlaybackPolicy(PlayerViewProvider viewProvider) {
        if (viewProvider != null) {
            this.playbackPolicy = viewProvider;
        }
    }

    /**
     * 停止播放。
     *
     * @return 是否成功处理
     */
    public boolean stop() {
        // Cancels both handlers' pending work before resetting the selector, so no scheduled
        // selection restarts playback. Always returns true.
        markPaused();
        clearScrollCallbacks();
        getVideoSelector().reset();
        return true;
    }

    /**
     * 自动播放
     */
    public boolean autoPlay(long delay) {
        if (getRecyclerView() == null) {
            return false;
        }

        if (canAutoPlay()) {
            RecyclerView.Adapter sourceAdapter = getRecyclerView().getAdapter();
            // Header and footer rows are left out of the count when the adapter is a
            // HeaderFooterAdapter; an empty feed stops playback.
            int sourceCount = sourceAdapter instanceof HeaderFooterAdapter ? ((HeaderFooterAdapter) sourceAdapter).getBasicItemCount() : sourceAdapter.getItemCount();
            boolean isAllowAutoPlay = isAutoPlayEnabled();
            if (sourceCount > 0) {
                // With auto-play disabled, selection is still scheduled, and tryPlayView then only
                // makes the chosen player's view visible. The method returns false in this case.
                if (!isAllowAutoPlay) {
                    clearScrollCallbacks();
                    scrollHandler.sendEmptyMessageDelayed(0, delay);
                    scheduleResume();
                    return false;
                }
                // An existing player that no tap has paused or stopped is resumed in place instead
                // of a new item being selected.
                if (getVideoSelector() != null && getVideoSelector().getCurrentPlayer() != null) {
                    VideoPlaybackView player = getVideoSelector().getCurrentPlayer();
                    if (player != null && !player.isTouchHandled()) {
                        getVideoSelector().playCurrent();
                        return true;
                    }
                } else {
                    // With no current player, a fresh selection is scheduled after the delay, plus
                    // a 100 ms resume as a fallback.
                    scrollHandler.sendEmptyMessageDelayed(0, delay);
                    scheduleResume();
                }
                // A current player whose touch was handled is left as it is, yet true is still
                // returned.
                return true;
            } else {
                stop();
            }
        } else {
            stop();
        }
        return false;
    }

    public boolean bindRecyclerView(RecyclerListView listView) {
        // Delegates to playVisibleVideo with the given list, which may differ from the list this
        // manager was built with.
        return getVideoSelector().playVisibleVideo(listView);
    }


    public void detachPlayer(VideoPlaybackView currentPlayer) {
        getVideoSelector().setCurrentPlayer(currentPlayer);
    }

    public boolean stopPlayback() {
        return stop();
    }

    /**
     * Unlike stop(), this does not reset the selector, so the current player stays selected and
     * autoPlay can later resume it with playCurrent.
     */
    public void pause() {
        markPaused();
        clearScrollCallbacks();
        getVideoSelector().pauseIfPlaying();
    }

    public boolean startAutoPlay() {
        return autoPlay(0);
    }

    public boolean hasPlayingVideo() {
        return getVideoSelector().isPlayerPlaying();
    }

    public void releasePlayer() {
        // Hands the current player to PlayerHelper.pausePlayer without clearing the selector's
        // reference to it.
        PlayerHelper.pausePlayer(getVideoSelector().getCurrentPlayer());
    }


    public VideoPlaybackView getCurrentPlayer() {
        return getVideoSelector().getCurrentPlayer();
    }

}
