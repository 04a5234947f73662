/*
 * Pairs a pic string with a scheme string through plain accessors, and inherits trigger_redirect
 * and shallow clone from BaseBean.
 */
package com.renvozo.meipaimv.bean;

public class BannerBean extends BaseBean {
    private String pic;
    private String scheme;

    public String getPic() {
        return pic;
    }

    public String getScheme() {
        return scheme;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
