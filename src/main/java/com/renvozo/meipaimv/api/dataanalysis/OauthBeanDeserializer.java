/*
 * Rebuilds the user, with its external platforms, from the nested object. Then converts
 * check_auth_detail from Gson's tree to an org.json JSONObject by printing it and parsing the text
 * again.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthBeanDeserializer extends BaseDeserializer<OauthBean> {

    @Override
    void fillExtra(OauthBean bean, JsonObject jsonObject) {
        JsonObject userJsonObject = getJsonObject(jsonObject, "user");
        if (userJsonObject != null) {
            UserBean userBean = parseAs(userJsonObject, UserBean.class);
            JsonHelper.parseExternalPlatforms(userBean, userJsonObject);
            bean.setUser(userBean);
        }

        JsonObject checkAuthJsonObject = getJsonObject(jsonObject, "check_auth_detail");
        JSONObject checkAuthDetail = null;
        if (checkAuthJsonObject != null) {
            try {
                checkAuthDetail = new JSONObject(checkAuthJsonObject.toString());
            } catch (JSONException e) {
            }
        }
        // Set even when null, so a missing, non-object or unparsable check_auth_detail replaces
        // whatever the Gson parse stored.
        bean.setCheck_auth_detail(checkAuthDetail);
    }

}
