/*
 * Plain data holder whose three persisted fields follow the column order used by
 * MediaRecommendBeanDao.
 */
package com.renvozo.meipaimv.bean;

/**
 * Entity for table "MEDIA_RECOMMEND_BEAN": one recommended media. The API's id is kept in
 * recommend_id (MediaRecommendDeserializer), so id is the local row key; media is not stored here.
 */
public class MediaRecommendBean extends BaseBean {
    private Long id;
    private Long recommend_id;
    private String unlike_params;

    /**
     * Filled only through setMedia.
     */
    private MediaBean media;

    public MediaRecommendBean() {
    }

    /**
     * Column-order constructor called by MediaRecommendBeanDao.readEntity. media is not a
     * parameter, so a loaded object has a null media until setMedia is called.
     */
    public MediaRecommendBean(Long id, Long recommend_id, String unlike_params) {
        this.id = id;
        this.recommend_id = recommend_id;
        this.unlike_params = unlike_params;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRecommend_id() {
        return recommend_id;
    }

    public void setRecommend_id(Long recommend_id) {
        this.recommend_id = recommend_id;
    }

    public String getUnlike_params() {
        return unlike_params;
    }

    public void setUnlike_params(String unlike_params) {
        this.unlike_params = unlike_params;
    }

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }
}
