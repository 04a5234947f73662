/*
 * After the normal Gson parse, copies any platform objects under external_platforms onto the user.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.UserBean;

public class UserBeanDeserializer extends BaseDeserializer<UserBean> {

    @Override
    void fillExtra(UserBean bean, JsonObject jsonObject) {
        JsonHelper.parseExternalPlatforms(bean, jsonObject);
    }

}
