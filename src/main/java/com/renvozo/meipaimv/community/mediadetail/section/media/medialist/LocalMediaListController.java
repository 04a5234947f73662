/*
 * Serves media detail pages from a local list supplied by a MediaListProvider instead of the
 * network. getSurroundingMedia pulls the whole list from the provider, returns a window of up to
 * 31 items around the source media, and records in loadedCount the index just past that window.
 * loadMediaList then hands out everything from loadedCount onward in one batch, and clears the
 * provider once nothing is left. notifyLoaded and notifyError forward results to the callback most
 * recently passed to loadMediaList, and onMediaHidden drops that callback, so mediaList,
 * loadedCount and listener are state shared by all these calls.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.medialist;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频列表控制器
 *
 */
public class LocalMediaListController extends MediaListController {
    /**
     * Source of the full list, read again on every getSurroundingMedia call and cleared once the
     * list is used up.
     */
    private final MediaListProvider provider;
    private List<MediaData> mediaList;
    private int loadedCount;
    private ListCallback listener;

    public LocalMediaListController(@NonNull MediaListProvider mediaListProvider) {
        this.provider = mediaListProvider;
    }

    @NonNull
    @Override
    public List<MediaData> getSurroundingMedia(@NonNull MediaData sourceMedia) {
        mediaList = provider.getMediaList();
        if (mediaList != null) {
            int mediaIndex = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                // If no item matches, mediaIndex stays 0 and the window starts at the head of the
                // list.
                if (mediaList.get(i).getDataId() == sourceMedia.getDataId()) {
                    mediaIndex = i;
                    break;
                }
            }
            // Up to 15 items before the source and 30 after start are taken, for 31 at most; with
            // 100 items and the source at index 40 this gives start 25 and end 55. Items before
            // start are never handed out later by loadMediaList.
            int start = Math.max(mediaIndex - 15, 0);
            int end = start + 30;
            // For an empty list end becomes -1, so the loop adds nothing and loadedCount becomes
            // 0.
            end = Math.min(end, mediaList.size() - 1);
            List<MediaData> surroundingMedia = new ArrayList<>();
            for (int i = start; i <= end; i++) {
                surroundingMedia.add(mediaList.get(i));
            }
            // The next loadMediaList call continues from here, 56 in the example above.
            loadedCount = end + 1;
            return surroundingMedia;
        }
        loadedCount = 0;
        return new ArrayList<>();
    }

    public void notifyError(boolean isRefresh, @Nullable ErrorBean errorBean, @Nullable APIException exception) {
        if (listener != null) {
            listener.onFailure(isRefresh, new ErrorData(errorBean, exception));
        }
    }

    /**
     * dataList is merged into mediaList first, but the listener receives only dataList, and
     * hasMore is always reported as false.
     */
    public void notifyLoaded(boolean isRefresh, List<MediaData> dataList) {
        appendMedia(isRefresh, dataList);
        if (listener != null) {
            // loadedCount is only advanced when a listener is set; a null mediaList counts as
            // empty.
            loadedCount = mediaList == null ? 0 : mediaList.size();
            listener.onLoaded(isRefresh, dataList, false);
        }
    }

    @Override
    public void onMediaRemoved(@NonNull MediaData removedMedia) {
        provider.onMediaRemoved(removedMedia);
    }


    @MainThread
    @Override
    public void loadMediaList(boolean nextPage, boolean hasMore, @NonNull ListCallback callback) {
        // Kept so that later notifyLoaded and notifyError calls reach this callback.
        listener = callback;
        // mediaList is set by getSurroundingMedia or notifyLoaded; a null list hands out nothing. Items from
        // loadedCount onward are handed out in one batch; once all are out, the provider is
        // cleared.
        if (mediaList != null && loadedCount <= mediaList.size() - 1) {
            List<MediaData> list = new ArrayList<>();
            for (int i = loadedCount; i <= mediaList.size() - 1; i++) {
                list.add(mediaList.get(i));
            }
            loadedCount = mediaList.size();
            // nextPage and hasMore are both reported as false, whatever arguments were passed in.
            callback.onLoaded(false, list, false);
        }else {
            provider.clear();
        }
    }


    /**
     * With nextPage true the incoming list replaces mediaList, even when it is null. Otherwise it
     * is adopted as is when mediaList is still null, or appended to it; a null or empty incoming
     * list is then ignored.
     */
    private void appendMedia(boolean nextPage, List<MediaData> mediaDatas) {
        if (nextPage) {
            mediaList = mediaDatas;
        } else {
            if (mediaList == null) {
                mediaList = mediaDatas;
            } else {
                if (mediaDatas == null || mediaDatas.isEmpty()) {
                    return;
                }
                mediaList.addAll(mediaDatas);
            }
        }
    }

    @MainThread
    @Override
    public void onMediaHidden(@NonNull MediaData removedMedia) {
        // Once the callback is dropped, notifyLoaded neither advances loadedCount nor calls back,
        // and notifyError does nothing.
        listener = null;
    }

    /**
     * Leaves mediaList unchanged. If a listener is set, loadedCount jumps to the list size and the
     * listener gets onLoaded(false, null, false).
     */
    public void reload() {
        notifyLoaded(false,null);
    }


}
