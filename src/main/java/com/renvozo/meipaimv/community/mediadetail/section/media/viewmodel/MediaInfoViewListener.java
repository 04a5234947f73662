/*
 * Callback receiving the numeric action code and shown MediaData from MediaInfoLayout or
 * MediaViewHolder clicks.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

/**
 * 媒体信息监听器
 */
public interface MediaInfoViewListener {
    void onMediaAction(@NonNull MediaInfoLayout infoLayout, int clickId, MediaData mediaData);
}
