/*
 * Holds one banner entry: an id, a picture, a link, and flags controlling when the banner stops
 * showing. Every field is boxed, so each may be null. The full constructor sets them in
 * declaration order.
 */
package com.renvozo.meipaimv.bean;

public class HotBannerBean extends BaseBean {
    /**
     * Because the fields are boxed, unboxing an unset flag, as in if (getHide_after_clicked()),
     * throws NullPointerException; check for null first.
     */
    private Long id;
    /**
     * 图片地址
     */
    private String picture;
    /**
     * 点击后打开的地址
     */
    private String url;
    /**
     * 点击后不再显示
     */
    private Boolean hide_after_clicked;
    /**
     * 关闭后不再显示
     */
    private Boolean hide_after_close;
    /**
     * 是否可见
     */
    private Integer invisible;

    public HotBannerBean() {
    }

    /**
     * Assigns the arguments in the same order as the fields. invisible is an Integer rather than a
     * Boolean, so nothing here limits it to two values.
     */
    public HotBannerBean(Long id, String picture, String url, Boolean hide_after_clicked, Boolean hide_after_close, Integer invisible) {
        this.id = id;
        this.picture = picture;
        this.url = url;
        this.hide_after_clicked = hide_after_clicked;
        this.hide_after_close = hide_after_close;
        this.invisible = invisible;
    }

    public Boolean getHide_after_clicked() {
        return hide_after_clicked;
    }

    public Boolean getHide_after_close() {
        return hide_after_close;
    }

    public Long getId() {
        return id;
    }

    public Integer getInvisible() {
        return invisible;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public void setHide_after_clicked(Boolean hide_after_clicked) {
        this.hide_after_clicked = hide_after_clicked;
    }

    public void setHide_after_close(Boolean hide_after_close) {
        this.hide_after_close = hide_after_close;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInvisible(Integer invisible) {
        this.invisible = invisible;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
