/*
 * Static wrappers for two Weixin OAuth HTTP calls: one trades a login code for an access token,
 * and one fetches user info with a token and open id. Each builds a parameter map, wraps it with
 * the endpoint in an HttpRequest, and passes it to the shared HttpClient. HttpClient reports the
 * outcome through the given callback.
 */
package com.renvozo.libmtsns.Weixin.request;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.net.client.HttpClient;
import com.renvozo.libmtsns.net.request.HttpRequest;
import com.renvozo.libmtsns.net.callback.RequestCallback;

import java.util.HashMap;

public class WeixinApi {
    
    public static void fetchAccessToken(String appId, String appSecret, String code, RequestCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appId);
        params.put("secret", appSecret);
        params.put("code", code);
        // authorization_code is the fixed grant type for trading the code that a login response
        // carries.
        params.put("grant_type", "authorization_code");
        
        HttpRequest request = new HttpRequest("https://api.weixin.qq.com/sns/oauth2/access_token", params);
        HttpClient.getInstance().execute(callback, request);
    }
    
    public static void fetchUserInfo(String token, String openId, PlatformWeixin.UserInfoOption input, RequestCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", token);
        params.put("openid", openId);
        
        HttpRequest request = new HttpRequest("https://api.weixin.qq.com/sns/userinfo", params);
        // input must be non-null here, and its showDialog flag picks the HttpClient variant that
        // shows progress.
        if (input.showDialog) {
            HttpClient.getInstance().executeWithProgress(callback, request);
        } else {
            HttpClient.getInstance().execute(callback, request);
        }
        
    }
    
}
