/*
 * Each call builds a parameter map that starts with the access token, adds its own fields and
 * hands it with a Weibo endpoint to the shared HttpClient as one HttpRequest. Apart from
 * uploadStatus, every call goes through run and so is asynchronous; the token comes from the
 * caller or, for the friendship calls, from SinaWeiboStore.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Context;

import com.renvozo.libmtsns.SinaWeibo.store.SinaWeiboStore;
import com.renvozo.libmtsns.net.callback.RequestCallback;
import com.renvozo.libmtsns.net.client.HttpClient;
import com.renvozo.libmtsns.net.request.HttpRequest;

import java.io.File;
import java.util.HashMap;

/** The Weibo API calls of PlatformSinaWeibo; they answer on the main thread. */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * A new map per call, so requests never share parameters.
     */
    private static HashMap<String, Object> params(String token) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", token);
        return params;
    }

    private static void run(String url, HashMap<String, Object> params, RequestCallback callback) {
        HttpClient.getInstance().requestAsync(callback, new HttpRequest(url, params));
    }

    static void searchUsers(String token, PlatformSinaWeibo.UserSearch request, RequestCallback callback) {
        HashMap<String, Object> params = params(token);
        params.put("q", request.query);
        run("https://api.weibo.com/2/search/suggestions/at_users.json", params, callback);
    }

    static void checkFriendship(Context context, PlatformSinaWeibo.FriendshipCheck request, RequestCallback callback) {
        // SinaWeiboStore returns "" for a missing token or uid, so with no one signed in the
        // request is still sent, with empty values.
        HashMap<String, Object> params = params(SinaWeiboStore.getAccessToken(context));
        params.put("source_id", SinaWeiboStore.getUid(context));
        params.put("target_id", request.userId);
        run("https://api.weibo.com/2/friendships/show.json", params, callback);
    }

    static void createFriendship(Context context, PlatformSinaWeibo.FollowUser request, RequestCallback callback) {
        HashMap<String, Object> params = params(SinaWeiboStore.getAccessToken(context));
        params.put("uid", request.targetId);
        run("https://api.weibo.com/2/friendships/create.json", params, callback);
    }

    static void getUserInfo(String token, String uid, boolean forceRefresh, RequestCallback callback) {
        HashMap<String, Object> params = params(token);
        params.put("uid", uid);
        run("https://api.weibo.com/2/users/show.json", params, callback);
    }

    static void revokeOAuth(String token, PlatformSinaWeibo.Logout request, RequestCallback callback) {
        run("https://api.weibo.com/oauth2/revokeoauth2", params(token), callback);
    }

    static void uploadStatus(String token, PlatformSinaWeibo.StatusShare request, RequestCallback callback) {
        HashMap<String, Object> params = params(token);
        params.put("status", request.text);
        // The image goes in as a File object, not a path string; new File throws
        // NullPointerException when filePath is null, before any request is made.
        params.put("pic", new File(request.filePath));
        // Coordinates are sent only as a pair; a latitude without a longitude sends neither.
        if (request.latitude != null && request.longitude != null) {
            params.put("lat", request.latitude);
            params.put("long", request.longitude);
        }
        HttpRequest upload = new HttpRequest("https://upload.api.weibo.com/2/statuses/upload.json", params);
        // The only call where the caller can pick requestSync instead of requestAsync.
        if (request.async) {
            HttpClient.getInstance().requestAsync(callback, upload);
        } else {
            HttpClient.getInstance().requestSync(callback, upload);
        }
    }
}
