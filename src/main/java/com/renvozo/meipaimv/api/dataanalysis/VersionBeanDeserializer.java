/*
 * Re-reads check_auth as an org.json JSONObject by printing the Gson object and parsing it again.
 * When it is missing, not an object or fails to parse, null is stored.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.VersionBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBeanDeserializer extends BaseDeserializer<VersionBean> {

    @Override
    void fillExtra(VersionBean bean, JsonObject jsonObject) {
        JsonObject checkAuthJsonObject = getJsonObject(jsonObject, "check_auth");
        JSONObject checkAuth = null;
        if (checkAuthJsonObject != null) {
            try {
                checkAuth = new JSONObject(checkAuthJsonObject.toString());
            } catch (JSONException e) {
            }
        }
        bean.setCheck_auth(checkAuth);
    }

}
