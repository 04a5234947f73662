/*
 * Looks up a cached token first; otherwise it builds a GET with the upload business fields and
 * timeouts from the service's global config. It then runs the request synchronously on the calling
 * thread, parses the JSON token list and hands the list to the cacher. Each outcome calls the
 * callback once: -1 with the token, the HTTP status with the body, or -102 with a reason.
 */
package com.renvozo.mtuploader;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.app.MediaUtils;
import com.renvozo.mtuploader.bean.MtBusinessBean;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;
import com.renvozo.mtuploader.db.DbUtil;
import com.renvozo.mtuploader.db.TokenDbCacher;
import com.renvozo.mtuploader.log.MtLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets the upload token for a bean: a cached one that is still alive, else a GET to the token
 * server (meta-data UPLOAD_TOKEN_URL; query app, type, suffix; header Access-Token) answering a
 * JSON array of token beans. The first is used now, the others are cached for the next uploads.
 * The callback gets -1 with the bean on success, else the failure code and message.
 */
public class TokenRequester {

    private static final String DEFAULT_URL = "https://upload-token.example/upload/policy";
    private static final String TABLE = "token";
    /**
     * Shared by all requests; it both serves cached tokens and stores new ones in the "token"
     * table.
     */
    private static final TokenDbCacher cacher = new TokenDbCacher();

    public interface Callback {
        void onResult(int errorCode, String message, MtTokenBean tokenBean);
    }

    /** Drops every cached token. */
    public static void clearTokens(boolean all) {
        // With false, no table is touched.
        if (all) {
            DbUtil.clearTable(BaseApplication.getApplication(), TABLE);
        }
    }

    public static void requestToken(Context context, MtUploadBean bean, MtUploadRequestTokenBean requestBean,
            Callback callback) {
        MtTokenBean cached = cacher.getToken(context, TABLE, bean);
        if (cached != null) {
            // -1 means success here; a cached token skips the network entirely.
            callback.onResult(-1, null, cached);
            return;
        }
        String url = MediaUtils.getMetaData("UPLOAD_TOKEN_URL");
        // The meta-data entry wins when it is set; an empty or missing one falls back to the
        // built-in address.
        HttpRequest request = new HttpRequest("GET", TextUtils.isEmpty(url) ? DEFAULT_URL : url);
        // Derives the app key, file type and suffix sent as query values from the upload bean.
        MtBusinessBean business = new MtBusinessBean().getBusinessBeanFromUploadBean(bean);
        request.addQuery("app", business.getUploadKey());
        request.addQuery("type", business.getFileType());
        request.addQuery("suffix", business.getSuffix());
        // The header is only sent when the bean carries a non-empty access token.
        if (!TextUtils.isEmpty(bean.getAccessToken())) {
            request.addHeader("Access-Token", bean.getAccessToken());
        }
        GlobalConfig global = MtUploadService.getGlobalConfig();
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.setConnectTimeout(global.getTokenConnectTimeOut());
        httpConfig.setReadTimeout(global.getTokenSocketReadTimeOut());
        httpConfig.setWriteTimeout(global.getTokenSocketWriteTimeOut());
        try {
            // Blocks until the answer arrives, so callers have to run this off the main thread.
            HttpResponse response = HttpManager.getInstance().execute(request, httpConfig);
            String body = response.getString();
            // A non-200 answer hands its status code and raw body to the callback, with no token.
            if (response.getCode() != 200) {
                callback.onResult(response.getCode(), body, null);
                return;
            }
            JSONArray array = new JSONArray(body);
            List<MtTokenBean> tokens = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                MtTokenBean token = new MtTokenBean();
                List<String> order = new ArrayList<>();
                // A missing "order" gives an empty list rather than null.
                JSONArray orderJson = json.optJSONArray("order");
                for (int j = 0; orderJson != null && j < orderJson.length(); j++) {
                    order.add(orderJson.getString(j));
                }
                token.setOrder(order);
                // fromJson returns null when the answer has no entry for that platform, so either
                // item may be null.
                token.setQiniu(MtTokenItem.fromJson(json.optJSONObject(MtTokenBean.TYPE_QINIU)));
                token.setMtyun(MtTokenItem.fromJson(json.optJSONObject(MtTokenBean.TYPE_MEITU)));
                tokens.add(token);
            }
            // Only the first token is checked; if it fails, nothing is cached.
            if (tokens.isEmpty() || !cacher.isValid(tokens.get(0))) {
                callback.onResult(-102, "no token in " + body, null);
                return;
            }
            // The whole list is stored with the business fields, so later uploads of the same kind
            // can be served from the cache.
            cacher.saveTokens(context, tokens, business);
            callback.onResult(-1, null, tokens.get(0));
        } catch (Exception e) {
            MtLogger.logException("TokenRequester", e);
            // Parse errors, network errors and any other exception all become -102, with the
            // exception text as the message.
            callback.onResult(-102, e.toString(), null);
        }
    }
}
