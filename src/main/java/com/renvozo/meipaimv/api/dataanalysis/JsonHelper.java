/*
 * Lenient readers over a Gson JsonObject: each getter returns a fallback, null or 0, instead of
 * throwing when the key is missing or its value has the wrong shape. parseExternalPlatforms uses
 * them to copy up to four nested platform objects onto a UserBean.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.ExternalPlatformBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.util.GsonUtil;

public class JsonHelper {
    /**
     * A JSON null, object or array under key makes getAsString throw, which is swallowed, so each
     * gives null; numbers come back as text, e.g. 42 gives "42". jsonObject itself must not be
     * null.
     */
    public static String getString(JsonObject jsonObject, String key) {
        String value = null;
        JsonElement jsonElement = jsonObject.get(key);
        if (jsonElement != null) {
            try {
                value = jsonElement.getAsString();
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 0 comes back both for a real 0 and for a missing, null or unparsable value such as "abc"; a
     * numeric string like "12" parses to 12.
     */
    public static long getLong(JsonObject jsonObject, String key) {
        long value = 0L;
        JsonElement jsonElement = jsonObject.get(key);
        if (jsonElement != null) {
            try {
                value = jsonElement.getAsLong();
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {
        JsonObject value = null;
        JsonElement jsonElement = jsonObject.get(key);
        if (jsonElement != null) {
            try {
                value = jsonElement.getAsJsonObject();
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Only platforms present as objects are set; a missing key leaves that field of bean as it was
     * rather than clearing it.
     */
    public static void parseExternalPlatforms(UserBean bean, JsonObject json) {
        Gson gson = GsonUtil.getGson();
        //绑定第三方平台信息
        JsonObject jBind = JsonHelper.getJsonObject(json, 
        		"external_platforms");
        if (jBind != null) {
	        JsonObject jFacebook = JsonHelper.getJsonObject(jBind, 
	        		"facebook");
	        if (jFacebook != null) {
	        	//用GSON解析复杂的json数据结构，解析完毕后对对应的bean进行赋值
	        	bean.setFacebook(gson.fromJson(jFacebook,
	                    ExternalPlatformBean.class));
			}
	        JsonObject jWeibo = JsonHelper.getJsonObject(jBind, "weibo");
	        if (jWeibo != null) {
	        	bean.setWeibo(gson.fromJson(jWeibo,
	                    ExternalPlatformBean.class));
			}
	        JsonObject jQQ = JsonHelper.getJsonObject(jBind, "qq");
	        if (jQQ != null) {
		    	bean.setQq(gson.fromJson(jQQ,
                    ExternalPlatformBean.class));
			}
	        JsonObject jWeixin = JsonHelper.getJsonObject(jBind, "weixin");
	        if (jWeixin != null) {
		        bean.setWeixin(gson.fromJson(jWeixin,
                    ExternalPlatformBean.class));
			}
        }
    }
}
