/*
 * Returns the media's cover picture value, or null when the MediaBean itself is null.
 */
package com.renvozo.meipaimv.community.mediadetail.helper;

import com.renvozo.meipaimv.bean.MediaBean;

public class CoverPicHelper {

    public static String getCoverPic(MediaBean mediaBean) {
        return mediaBean == null ? null : mediaBean.getCover_pic();
    }
}
