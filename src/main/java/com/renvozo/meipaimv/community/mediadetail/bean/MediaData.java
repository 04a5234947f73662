/*
 * Pairs a fixed media id with a replaceable, possibly null MediaBean, plus optional not-interested
 * parameters and a statistics string. getDataId returns the constructor id, so it stays valid even
 * while mediaBean is null.
 */
package com.renvozo.meipaimv.community.mediadetail.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UnlikeParams;

import java.io.Serializable;

/**
 * 详情实体类
 */
public class MediaData implements IdentifiableData, Serializable {

    /**
     * 数据无效标识
     */
    public static final int INVALID_DATA = -1;

    private final long mediaId;                                //视频ID
    private MediaBean mediaBean;                               //视频的MediaBean
    private UnlikeParams unlikeParams;                         // 不感兴趣参数
    /**
     * Starts empty, so calling the getter before any setter gives "" rather than null.
     */
    private String statisticsPushSt = "";                      //统计信息


    public MediaData(long mediaId, @Nullable MediaBean mediaBean) {
        this.mediaId = mediaId;
        this.mediaBean = mediaBean;
    }

    @Override
    public long getDataId() {
        return this.mediaId;
    }

    @Nullable
    public MediaBean getMediaBean() {
        return mediaBean;
    }

    /**
     * 获取统计信息
     */
    public String getStatisticsPushSt() {
        return statisticsPushSt;
    }

    public UnlikeParams getUnlikeParams() {
        return unlikeParams;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    /**
     * 设置统计信息
     */
    public void setStatisticsPushSt(@NonNull String statisticsPushSt) {
        this.statisticsPushSt = statisticsPushSt;
    }

    /**
     * Builds a new UnlikeParams on each call, replacing the previous one and stamping it with this
     * object's mediaId. Until the first call, getUnlikeParams returns null.
     */
    public void setUnlikeParams(@NonNull String unlikeParam) {
        unlikeParams = new UnlikeParams();
        unlikeParams.setUnlikeParam(unlikeParam);
        unlikeParams.setMediaId(mediaId);
    }
}
