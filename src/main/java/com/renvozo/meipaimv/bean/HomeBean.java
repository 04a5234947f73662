/*
 * Holds the banner list of the home answer; banners stays null when never set.
 */
package com.renvozo.meipaimv.bean;

import java.util.List;

/**
 * The answer of /home/show.json: the user centre's banners.
 */
public class HomeBean extends BaseBean {

    private List<BannerBean> banners;

    public List<BannerBean> getBanners() {
        return banners;
    }
}
