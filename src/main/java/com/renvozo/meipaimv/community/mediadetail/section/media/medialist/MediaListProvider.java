/*
 * Supplies LocalMediaListController with the full media list, receives removal notices, and is
 * cleared once all local items have been handed out.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.medialist;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

import java.util.List;

/**
 * Description： 视频数据管理接口
 */
public interface MediaListProvider {

    /**
     * 返回完全的数据列表
     */
    List<MediaData> getMediaList();

    /**
     * 视频删除回调
     */
    void onMediaRemoved(MediaData mediaData);

    void clear();
}
