/*
 * Flattens the nested media object into media_id, media_cover_pic and media_uid, and rebuilds the
 * nested user with its external platforms attached. If either nested object is missing, the
 * matching fields keep what the Gson parse gave.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;

public class MessageBeanDeserializer extends BaseDeserializer<MessageBean> {

    @Override
    void fillExtra(MessageBean bean, JsonObject jsonObject) {
        JsonObject mediaJsonObject = getJsonObject(jsonObject, "media");
        if (mediaJsonObject != null) {
            // A missing or unparsable id or uid is stored as 0.
            bean.setMedia_id(getLong(mediaJsonObject, "id"));
            bean.setMedia_cover_pic(getString(mediaJsonObject, "cover_pic"));
            bean.setMedia_uid(getLong(mediaJsonObject, "uid"));
        }

        JsonObject userJsonObject = getJsonObject(jsonObject, "user");
        if (userJsonObject != null) {
            UserBean userBean = parseAs(userJsonObject, UserBean.class);
            JsonHelper.parseExternalPlatforms(userBean, userJsonObject);
            bean.setUser(userBean);
        }
    }

}
