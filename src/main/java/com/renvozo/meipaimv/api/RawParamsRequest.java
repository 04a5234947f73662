/*
 * Sends caller-supplied headers and parameters to any URL, by POST or GET, through sendMultipart,
 * for an ApiRequest<String> that receives the body as text.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;

import java.util.HashMap;

public class RawParamsRequest extends BaseApiClient {

    public RawParamsRequest(OauthBean oauth) {
        super(oauth);
    }

    public void request(String url, HashMap<String, String> headers, RequestParams params, ApiRequest<String> apiRequest, boolean isPost) {
        if (null == params) {
            params = new RequestParams();
        }
        sendMultipart(url, params, isPost ? "POST" : "GET", null, headers, apiRequest, true, null);
    }

}
