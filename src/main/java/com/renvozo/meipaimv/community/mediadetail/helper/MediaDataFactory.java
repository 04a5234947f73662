/*
 * Converts three input list shapes (recommendation entries, feed entries and plain MediaBeans)
 * into MediaData lists keyed by media id. Each method returns a new list and never null: it is
 * empty for null or empty input. Input order is kept, and entries whose MediaBean or id is null
 * are dropped silently. Only the recommendation path also copies unlike parameters onto each
 * MediaData.
 */
package com.renvozo.meipaimv.community.mediadetail.helper;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaData 生产工厂类
 */
public class MediaDataFactory {

    /**
     * 根据 {@link MediaRecommendBean} 列表获取 {@link MediaData} 列表
     *
     * @param medias 需要被转换的对象列表
     * @return 返回的列表不会为 null
     */
    @NonNull
    public static List<MediaData> toMediaDataFromRecommends(List<MediaRecommendBean> medias) {
        List<MediaData> mediaDataList = new ArrayList<>();
        if (medias != null && !medias.isEmpty()) {
            long mediaId;
            MediaData mediaData = null;
            for (MediaRecommendBean media : medias) {
                // Elements of medias must themselves be non-null; an entry is skipped when its
                // media or that media's id is missing, so every result carries a real id.
                if (media.getMedia() == null || null == media.getMedia().getId()) {
                    continue;
                }
                // getId() is a boxed value checked just above, so unboxing it into the long here
                // cannot fail.
                mediaId = media.getMedia().getId();
                mediaData = new MediaData(mediaId, media.getMedia());
                // Unlike params are copied as given, possibly null;
                // MediaPermissionChecks.hasUnlikeParams later accepts them only when their media
                // id equals this dataId.
                mediaData.setUnlikeParams(media.getUnlike_params());
                mediaDataList.add(mediaData);
            }
        }
        return mediaDataList;
    }

    /**
     * 根据 {@link FeedMVBean} 列表获取 {@link MediaData} 列表
     *
     * @param medias 需要被转换的对象列表
     * @return 返回的列表不会为 null
     */
    @NonNull
    public static List<MediaData> toMediaDataFromFeeds(List<FeedMVBean> medias) {
        List<MediaData> mediaDataList = new ArrayList<>();
        if (medias != null && !medias.isEmpty()) {
            long mediaId;
            MediaData mediaData = null;
            MediaBean mediaBean = null;
            for (FeedMVBean feed : medias) {
                // Feed elements must be non-null; for example three feeds where one MediaBean
                // lacks an id yield two MediaData.
                mediaBean = feed.getMediaBean();
                if (mediaBean == null || mediaBean.getId() == null) {
                    continue;
                }
                mediaId = mediaBean.getId();
                mediaData = new MediaData(mediaId, mediaBean);
                mediaDataList.add(mediaData);
            }
        }
        return mediaDataList;
    }

    /**
     * 根据 {@link MediaBean} 列表获取 {@link MediaData} 列表
     *
     * @param mediaBeanList 需要被转换的对象列表
     * @return 返回的列表不会为 null
     */
    @NonNull
    public static List<MediaData> toMediaDataList(List<MediaBean> mediaBeanList) {
        List<MediaData> datas = new ArrayList<>();
        if (mediaBeanList != null && !mediaBeanList.isEmpty()) {
            for (MediaBean mediaBean : mediaBeanList) {
                // Unlike the other two converters, this one tolerates null list elements and skips
                // them along with beans that have no id.
                if (mediaBean != null && mediaBean.getId() != null) {
                    MediaData mediaData = new MediaData(mediaBean.getId(), mediaBean);
                    datas.add(mediaData);
                }
            }
        }
        return datas;
    }
}
