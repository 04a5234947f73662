/*
 * Read by MediaListAdapter for each row's MediaData and statistics listener, and told about list
 * events: refresh, loading, empty state, removals, reaching the page end, pause and scrolling.
 * getMediaData, onPageEnd and getCurrentPosition carry @MainThread, so callers must stay on the
 * main thread.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.contract;

import android.support.annotation.MainThread;

import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.state.PlaybackFlags;

/**
 * The detail pager's media list as its screen and the cover preloader see it (MediaPresenter).
 */
public interface MediaDataSource {

    @MainThread
    MediaData getMediaData(int position);

    /**
     * Shows the launch's preloaded list, or requests the first page when there is none.
     */
    void notifyDataChanged();

    void setRefreshing(boolean reset);

    void setLoadingState(boolean clear, int position);

    @MainThread
    void onPageEnd();

    void onItemRemoved(int index);

    void setEmptyState(boolean clear);

    LaunchParams getLaunchParams();

    void setPaused(boolean pause);

    MediaData getCurrentMedia();

    /**
     * MediaListAdapter hands this to each holder's bindMedia along with the media.
     */
    PlaybackFlags getStatisticsListener();

    @MainThread
    int getCurrentPosition();

    void onScrollStart();

    void onScrollEnd();
}
