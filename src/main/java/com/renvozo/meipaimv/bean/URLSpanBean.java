/*
 * Holds one caption link row: its key, url, title, icon and the id of the media it belongs to. The
 * full constructor takes the values in the column order URLSpanBeanDao reads them, and the DAO's
 * readEntity calls it. Every field is boxed, so any column may be null.
 */
package com.renvozo.meipaimv.bean;

/**
 * Entity for table "URLSPAN_BEAN": a link shown in a media caption (API key caption_url_params),
 * stored with the id of its media.
 */
public class URLSpanBean extends BaseBean {
    /**
     * Null until the row is inserted; URLSpanBeanDao.updateKeyAfterInsert then writes the row id
     * here.
     */
    private Long id;
    private String url;
    private String title;
    private String icon;
    /**
     * The only link from a row back to its media; several rows may share one value, one per link
     * in that caption.
     */
    private Long mediaId;

    public URLSpanBean() {
    }

    /**
     * The argument order must match the cursor columns 0 to 4 that URLSpanBeanDao.readEntity
     * passes, so reordering the parameters silently swaps fields.
     */
    public URLSpanBean(Long id, String url, String title, String icon, Long mediaId) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.icon = icon;
        this.mediaId = mediaId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getMediaId() {
        return mediaId;
    }

    public void setMediaId(Long mediaId) {
        this.mediaId = mediaId;
    }
}
