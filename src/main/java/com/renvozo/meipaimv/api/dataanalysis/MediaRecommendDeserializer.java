/*
 * After the normal parse, the id read from JSON moves into recommend_id and id is cleared to null.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.MediaRecommendBean;

public class MediaRecommendDeserializer extends BaseDeserializer<MediaRecommendBean> {

    @Override
    void fillExtra(MediaRecommendBean bean, JsonObject jsonObject) {
        bean.setRecommend_id(bean.getId());
        bean.setId(null);
    }

}
