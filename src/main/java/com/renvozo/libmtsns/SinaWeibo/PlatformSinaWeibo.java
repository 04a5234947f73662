/*
 * Connects a generic platform layer to the Weibo SDK and HTTP API. The constructor installs the
 * SDK, and login runs SSO authorization and saves the token. handleRequest routes typed request
 * objects to handlers that call NetworkUtils or HttpClient and report through notifyResult under
 * each request's code. Those handlers usually send -1001 before the call and a final result from
 * the callback, where getErrorInfo turns API error_code values into localized messages.
 * SinaWeiboStore is the shared state: login writes the token, uid and user name, handlers read
 * them, and logout paths clear them. The host Activity must forward onActivityResult after login
 * so the SSO handler can finish.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.renvozo.libmtsns.SinaWeibo.model.SinaWeiboUser;
import com.renvozo.libmtsns.SinaWeibo.store.SinaWeiboStore;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.net.callback.RequestCallback;
import com.renvozo.libmtsns.net.client.HttpClient;
import com.renvozo.libmtsns.net.request.HttpRequest;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSinaWeibo extends PlatformBase{

    // SSO 授权认证实例
    private com.sina.weibo.sdk.auth.sso.SsoHandler mSsoHandler;
    /**
     * Built once by getAuthInfo and reused, so the constructor's WbSdk.install call and later
     * reads see the same instance.
     */
    private AuthInfo mAuthInfo;

    /**
     * Installs the SDK at construction, so getConfig must already return a PlatformSinaWeiboConfig
     * here; any other config type fails the cast in getAuthInfo with a ClassCastException.
     */
    public PlatformSinaWeibo(Activity activity) {
        super(activity);
        AuthInfo authInfo = getAuthInfo();
        com.sina.weibo.sdk.WbSdk.install(getActivity(), authInfo);
    }

    /**
     * Lazily builds the AuthInfo from the config's app key, redirect URL and scope, where a null
     * or empty scope falls back to the built-in comma-separated list. Once mAuthInfo is set, later
     * changes to the config are not picked up.
     */
    private AuthInfo getAuthInfo(){
        if (mAuthInfo == null){
            //获取Scope字段
            PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) getConfig();
            String scope = config.getScope();
            if (TextUtils.isEmpty(scope)){
                scope = "email,direct_messages_read,direct_messages_write,"
                        +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        +"invitation_write";
            }
            mAuthInfo = new AuthInfo(getActivity(), config.getAppKey(), config.getRediretUrl(), scope);
        }
        return mAuthInfo;
    }

    /**
     * Starts authorization with no listener, so success is seen only through notifyResult under
     * code 65537.
     */
    @Override
    public void login() {
        login(null);
    }

    /**
     * Maps a request code to the endpoint URL whose pending HTTP calls HttpClient should cancel.
     * 65536 passes "ALL", 2002 and 65538 both map to the revoke endpoint, and a code with no case,
     * such as 65537, does nothing.
     */
    @Override
    public void cancel(int url) {
        switch (url){
            case 65536:
                HttpClient.getInstance().cancel("ALL");
                break;
            case 2005:
                HttpClient.getInstance().cancel("https://api.weibo.com/2/friendships/show.json");
                break;
            case 2006:
                HttpClient.getInstance().cancel("https://api.weibo.com/2/friendships/create.json");
                break;
            case 2001:
                HttpClient.getInstance().cancel("https://upload.api.weibo.com/2/statuses/upload.json");
                break;
            case 2004:
                HttpClient.getInstance().cancel("https://api.weibo.com/2/users/show.json");
                break;
            case 2002:
            case 65538:
                HttpClient.getInstance().cancel("https://api.weibo.com/oauth2/revokeoauth2");
                break;

            case 2003:
                HttpClient.getInstance().cancel("https://api.weibo.com/2/search/suggestions/at_users.json");
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when isAvailable is false. Otherwise it clears the WebView cookies first, so
     * the web authorization page starts without stored cookies from an earlier sign-in. It then
     * creates a fresh SsoHandler, which onActivityResult later feeds.
     */
    @Override
    protected void login(final PlatformBase.LoginListener listener) {
        if (isAvailable()){
            CookieSyncManager.createInstance(getActivity());
            CookieManager.getInstance().removeAllCookie();
            mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(getActivity());
            // These callbacks run after the user returns from authorization, which is why each one
            // checks isAvailable again before touching the Activity.
            mSsoHandler.authorize(new com.sina.weibo.sdk.auth.WbAuthListener() {
                @Override
                public void cancel() {
                    SNSLog.debug("onCancel");
                    if (isAvailable()) {
                        // A user cancel is reported under the login code 65537, with no listener
                        // call.
                        onCancel(65537);
                    }
                }

                @Override
                public void onSuccess(com.sina.weibo.sdk.auth.Oauth2AccessToken tempAuthToken) {
                    SNSLog.debug("onComplete");

                    if (isAvailable()) {
                        // The SDK's own token store is written with the raw token before the local
                        // copy below is built and saved to SinaWeiboStore.
                        com.sina.weibo.sdk.auth.AccessTokenKeeper.writeAccessToken(getActivity(), tempAuthToken);
                        String token = tempAuthToken.getToken();
                        // Converts the absolute expiry time in milliseconds into seconds left, as
                        // a string for the Oauth2AccessToken constructor below. Example: an expiry
                        // 7,200,000 ms after now gives "7200".
                        String expires_in = String.valueOf((tempAuthToken.getExpiresTime() - System.currentTimeMillis()) / 1000);
                        String uid = tempAuthToken.getUid();
                        String refreshToken = tempAuthToken.getRefreshToken();
                        Bundle extraInfo = tempAuthToken.getBundle();
                        // The user name is optional in the returned bundle and is saved only when
                        // present.
                        String username = extraInfo.getString("userName");

                        com.sina.weibo.sdk.auth.Oauth2AccessToken mAccessToken = new com.sina.weibo.sdk.auth.Oauth2AccessToken(token, expires_in);
                        mAccessToken.setRefreshToken(refreshToken);
                        // 保存 Token
                        if (mAccessToken.isSessionValid()) {
                            // Only a valid session is stored, reported and passed to the listener.
                            // The uid is taken from the SDK token because the rebuilt token
                            // carries just the access token, expiry and refresh token.
                            SinaWeiboStore.saveAccessToken(getActivity(), mAccessToken, uid);
                            if (username != null){
                                SinaWeiboStore.saveUserName(getActivity(), username);
                            }
                            notifyResult(65537,
                                    new ResultMsg(0, getActivity().getString(R.string.login_success)));
                            if (listener != null){
                                listener.onSuccess();
                            }
                        } else{
                            // An invalid session produces no notifyResult and no listener call.
                            // The user sees only a Toast, with the returned code appended when one
                            // is present.
                            final String code = extraInfo.getString("code");
                            String message = getActivity().getString(R.string.weibosdk_demo_toast_auth_failed);
                            if (!TextUtils.isEmpty(code)) {
                                message = message + "\nObtained the code: " + code;
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(com.sina.weibo.sdk.auth.WbConnectErrorMessage e) {
                    SNSLog.debug("onWeiboException");
                    if (isAvailable()) {
                        // An SDK connection failure is reported as -1006 carrying the SDK's own
                        // error message.
                        notifyResult(65537, new ResultMsg(-1006, e.getErrorMessage()));
                    }
                }
            });
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult so the SSO flow can deliver its
     * result. Before any login, mSsoHandler is null and the call only logs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SNSLog.debug("requestCode:"+requestCode + " resultCode:" + resultCode + " data:" +data + " mSsoHandler:" +mSsoHandler);
        if (mSsoHandler != null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * picPaths is used only when the base request's single filePath is empty. latitude and
     * longitude are sent only when both are set.
     */
    public static class StatusShare extends Request {
        /**
         * Chooses requestAsync or requestSync in uploadPictures and uploadStatusText. The
         * single-file path hands the whole request to NetworkUtils.uploadStatus.
         */
        public boolean async = false;
        public ArrayList<String> picPaths;
        public String latitude, longitude;

        @Override
        protected int getRequestCode() {
            return 2001;
        }
    }

    /**
     * Handled by checkFollowed; the listener receives a Boolean read from the source.followed_by
     * field of the reply.
     */
    public static class FriendshipCheck extends Request{
        public String userId;
        public boolean checkOnly = false;

        @Override
        protected int getRequestCode() {
            return 2005;
        }
    }

    /**
     * Handled by followUser; a reply containing an id is reported as success with Boolean true.
     */
    public static class FollowUser extends Request{
        public String targetId;
        public boolean checkOnly = false;

        @Override
        protected int getRequestCode() {
            return 2006;
        }
    }

    /**
     * Handled by searchUsers; the listener receives the list of nickname strings from the reply.
     */
    public static class UserSearch extends Request{
        public String query;
        public boolean checkOnly = false;

        @Override
        protected int getRequestCode() {
            return 2003;
        }
    }

    /**
     * skipCheck bypasses both the cached copy and the expiry check, checkData false ends the call
     * right after a cached copy is reported, and forceRefresh is passed through to
     * NetworkUtils.getUserInfo.
     */
    public static class UserInfoRequest extends PlatformBase.Request{
        public boolean forceRefresh = false;
        public boolean checkData = true;
        public boolean skipCheck = false;

        @Override
        protected int getRequestCode() {
            return 2004;
        }
    }

    /**
     * Handled by logoutUser, which revokes the stored token on the server and clears local data
     * only after the server confirms.
     */
    public static class Logout extends Request{

        public boolean confirmed = false;

        @Override
        protected int getRequestCode() {
            return 2002;
        }
    }

    /**
     * The supported codes come from PlatformWeiboSSOShare, not from the request classes declared
     * here.
     */
    @Override
    public int[] getRequestCodes() {
        return PlatformWeiboSSOShare.SUPPORTED_TYPES;
    }

    /**
     * Dispatches on the request's runtime class. A request of any other type falls through every
     * branch and gets no result.
     */
    @Override
    protected void handleRequest(@NonNull PlatformBase.Request request) {
        if (request instanceof PlatformSinaWeibo.StatusShare){
            shareStatus((PlatformSinaWeibo.StatusShare) request);
        } else if (request instanceof PlatformSinaWeibo.FriendshipCheck){
            checkFollowed((PlatformSinaWeibo.FriendshipCheck) request);
        } else if (request instanceof PlatformSinaWeibo.FollowUser){
            followUser((PlatformSinaWeibo.FollowUser) request);
        } else  if (request instanceof PlatformSinaWeibo.UserSearch){
            searchUsers((PlatformSinaWeibo.UserSearch) request);
        } else if (request instanceof PlatformSinaWeibo.UserInfoRequest){
            fetchUserInfo((PlatformSinaWeibo.UserInfoRequest) request);
        } else if (request instanceof PlatformSinaWeibo.Logout){
            logoutUser((PlatformSinaWeibo.Logout) request);
        }
    }

    /**
     * A missing query is reported as -1004, otherwise -1001 goes out before the call. The reply
     * must be a JSON array of objects that each have nickname. One item without it aborts the
     * loop, and the listener gets -1006 along with the names collected before that item.
     */
    private void searchUsers(final PlatformSinaWeibo.UserSearch request) {
        if (request == null || TextUtils.isEmpty(request.query)){
            notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), request.listener);
        } else {
            notifyResult(request.getRequestCode(), new ResultMsg(-1001, ""), request.listener);
            NetworkUtils.searchUsers(SinaWeiboStore.getAccessToken(getActivity()), request, new RequestCallback(){

                @Override
                public void onError(String apiName, long tag, int error, Exception e) {
                    if (isAvailable()){
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                    }
                }

                @Override
                public boolean onResult(String apiName, long tag, String result) {
                    boolean success = false;
                    if (isAvailable()){
                        ArrayList<String> searchResult = new ArrayList<String>();
                        if (result != null){
                            try {
                                // Example: a reply of two objects with nicknames "a" and "b"
                                // yields ["a", "b"] and a 0 result.
                                JSONArray jResults = new JSONArray(result);
                                for (int i=0;i<jResults.length();i++){
                                    JSONObject item = jResults.getJSONObject(i);
                                    searchResult.add(item.getString("nickname"));
                                }
                                notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0),
                                        request.listener, searchResult);
                                return true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1006),
                                request.listener, searchResult);
                    }
                    return success;
                }
            });
        }
    }

    /**
     * A missing userId is reported as -1004, otherwise -1001 goes out first. A reply with a source
     * object reports 0 plus a Boolean. A reply with error_code goes through getErrorInfo, and an
     * empty reply or one that fails to parse ends in -1006 with Boolean false.
     */
    private void checkFollowed(final PlatformSinaWeibo.FriendshipCheck request) {
        if (request == null || TextUtils.isEmpty(request.userId)){
            notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), request.listener);
        } else {
            notifyResult(request.getRequestCode(), new ResultMsg(-1001, ""), request.listener);
            NetworkUtils.checkFriendship(getActivity(), request, new RequestCallback(){

                @Override
                public void onError(String apiName, long tag, int code, Exception e) {
                    if (isAvailable()){
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                    }
                }

                @Override
                public boolean onResult(String apiName, long tag, String result) {
                    boolean success = false;
                    if (isAvailable()){
                        if (!TextUtils.isEmpty(result)){
                            try {
                                JSONObject jResult = new JSONObject(result);
                                if (jResult.has("source")){
                                    // optBoolean yields false for a missing or non-boolean field,
                                    // so a source object without followed_by reads as not
                                    // followed.
                                    Boolean followed = jResult.getJSONObject("source").optBoolean("followed_by");
                                    if (followed != null){
                                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0),
                                                request.listener, Boolean.valueOf(followed));
                                        return followed;
                                    }
                                }
                                if (jResult.has("error_code")){
                                    int errorCode = jResult.getInt("error_code");
                                    notifyResult(request.getRequestCode(), getErrorInfo(errorCode), request.listener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1006),
                                request.listener, Boolean.valueOf(false));
                    }
                    return success;
                }
            });
        }
    }


    /**
     * A missing targetId is reported as -1004, otherwise -1001 goes out first. A reply holding
     * both error_code and error is mapped through getErrorInfo with Boolean false. Anything else,
     * including a reply with only one of those two fields, gets -1006.
     */
    private void followUser(final PlatformSinaWeibo.FollowUser request) {
        if (request == null || TextUtils.isEmpty(request.targetId)){
            notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), request.listener);
        } else {
            notifyResult(request.getRequestCode(), new ResultMsg(-1001, ""), request.listener);
            NetworkUtils.createFriendship(getActivity(), request, new RequestCallback(){

                @Override
                public void onError(String apiName, long tag, int code, Exception e) {
                    if (isAvailable()){
                        SNSLog.debug("onError:"+code+" e:"+e);
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                    }
                }

                @Override
                public boolean onResult(String apiName, long tag, String result) {
                    boolean success = false;
                    SNSLog.debug(" taskCallback: "+result);
                    if (isAvailable()){
                        if (!TextUtils.isEmpty(result)){
                            try {
                                JSONObject jResult = new JSONObject(result);
                                if (jResult.has("id")){
                                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0),
                                            request.listener, Boolean.valueOf(true));
                                    return true;
                                } else if (jResult.has("error_code") && jResult.has("error")){
                                    notifyResult(request.getRequestCode(), getErrorInfo(jResult.optInt("error_code")),
                                            request.listener, Boolean.valueOf(false));
                                    return success;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1006),
                                request.listener, Boolean.valueOf(false));
                    }
                    return success;
                }
            });
        }

    }

    /**
     * Validates the share and routes it to uploadStatusIds for one file or to uploadPictures for a
     * list. The -1001 result goes out only after the inputs pass.
     */
    private void shareStatus(final PlatformSinaWeibo.StatusShare request) {
        // A share needs text plus either a single filePath or a non-empty picPaths list. A missing
        // part is reported as -1004 before any network call is made.
        if ((TextUtils.isEmpty(request.filePath) && (request.picPaths == null || request.picPaths.size() <= 0))
                || TextUtils.isEmpty(request.text)){
            notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), request.listener);
        } else {
            notifyResult(request.getRequestCode(), new ResultMsg(-1001, ""), request.listener);
            // A single filePath takes precedence over picPaths. When it is set, the list is ignored
            // and one upload call carries the picture and text together.
            if (!TextUtils.isEmpty(request.filePath)){
                File picture = new File(request.filePath);
                if (picture.exists()){
                    // 上传微博
                    uploadStatusIds(request);
                } else {
                    // A single filePath that points to a missing file is reported with the same
                    // -1004 code as missing input.
                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), request.listener);
                }
            } else {
                // 上传图片
                uploadPictures(request);
            }
        }
    }

    /**
     * Unless skipCheck is set, any cached SinaWeiboUser is reported first. The call then returns
     * without a network request when checkData is false or the config's user interval has not
     * passed. Example: a cached user within the interval gets one 0 result and no request. With no
     * cached user and an unexpired interval, the method returns with no result at all.
     */
    private void fetchUserInfo(final PlatformSinaWeibo.UserInfoRequest request) {
        if (!request.skipCheck){
            SinaWeiboUser info = SinaWeiboStore.getUserInfo(getActivity());
            if (info != null){
                notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0), request.listener, info);
                if (!request.checkData){
                    SNSLog.info("You choose no check data lately");
                    return;
                }
            }
            if (!SinaWeiboStore.isUserInfoExpired(getActivity(), ((PlatformSinaWeiboConfig) getConfig()).getUserInterval())){
                SNSLog.info("No need to update UserInfo");
                return;
            }
        }

        // -1001 is sent only once the cache checks decide a fetch is needed; the token and uid are
        // read from the store at this point.
        notifyResult(request.getRequestCode(), new ResultMsg(-1001, ""), request.listener);
        String token = SinaWeiboStore.getAccessToken(getActivity());
        String uid = SinaWeiboStore.getUid(getActivity());
        NetworkUtils.getUserInfo(token, uid, request.forceRefresh, new RequestCallback() {
            @Override
            public void onError(String url, long apiName, int error, Exception e) {
                if (isAvailable()){
                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                }
            }

            @Override
            public boolean onResult(String url, long apiName, String result) {
                boolean success = false;
                if (isAvailable()){
                    if (!TextUtils.isEmpty(result)){
                        try {
                            JSONObject jResult = new JSONObject(result);
                            // A reply counts as a user only when it has screen_name. It is
                            // reported as 0 only after parseUserInfo returns a user and
                            // saveUserInfo stores the raw JSON; if either fails, the result is
                            // -1006.
                            if (jResult.has("screen_name")){
                                SinaWeiboUser info = SinaWeiboStore.parseUserInfo(result);
                                if (info != null){
                                    if (SinaWeiboStore.saveUserInfo(getActivity(), result)){
                                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0),
                                                request.listener, info);
                                        return true;
                                    }
                                }
                            } else {
                                notifyResult(request.getRequestCode(), getErrorInfo(jResult.optInt("error_code")),
                                        request.listener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1006), request.listener);
                }
                return success;
            }
        });
    }

    /**
     * Posts the status text to upload_url_text.json with the stored token. pic_id is attached only
     * when non-empty, as the comma-joined id string built by uploadPictures. Success is a reply
     * containing id; any other reply is mapped from its error_code through getErrorInfo.
     */
    private void uploadStatusText(final String picId, final String token, final StatusShare request) {
        HashMap<String, Object>params = new HashMap<String, Object>();
        params.put("access_token", token);
        params.put("status", request.text);
        if (!TextUtils.isEmpty(picId)){
            params.put("pic_id", picId);
        }
        if (request.latitude != null && request.longitude != null){
            params.put("lat", request.latitude);
            params.put("long", request.longitude);
        }

        HttpRequest uploadRequest = new HttpRequest("https://api.weibo.com/2/statuses/upload_url_text.json", params);
        RequestCallback callback = new RequestCallback(){
            @Override
            public void onProgress(String apiName, long tag, int progress) {
                // Only values of 100 or more are forwarded. The text post therefore adds a single
                // completion update after the scaled values from the picture phase.
                if (isAvailable() && progress >= 100){
                    notifyProgress(request.getRequestCode(), progress, request.listener);
                }
            }

            @Override
            public void onError(String url, long apiName, int code, Exception e) {
                if (isAvailable()){
                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                }
            }

            @Override
            public boolean onResult(String url, long apiName, String result) {
                boolean success = false;
                if (isAvailable()){
                    if (result != null){
                        try {
                            JSONObject jResult = new JSONObject(result);
                            if (jResult.has("id")){
                                notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0), request.listener);
                                success =  true;
                            } else {
                                notifyResult(request.getRequestCode(), getErrorInfo(jResult.getInt("error_code")), request.listener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return success;
            }
        };
        // request.async decides whether this post runs through HttpClient's async or sync entry
        // point, matching the picture batch before it.
        if (request.async){
            HttpClient.getInstance().requestAsync(callback, uploadRequest);
        } else{
            HttpClient.getInstance().requestSync(callback, uploadRequest);
        }
    }

    /**
     * Single-file share: NetworkUtils.uploadStatus sends the picture and text in one call with the
     * stored token. The reply is read like uploadStatusText's: an id means success, otherwise
     * error_code goes through getErrorInfo.
     */
    private void uploadStatusIds(final StatusShare request) {
        String token = SinaWeiboStore.getAccessToken(getActivity());
        NetworkUtils.uploadStatus(token, request, new RequestCallback() {

            @Override
            public void onProgress(String apiName, long tag, int progress) {
                if (isAvailable() && progress >= 100){
                    notifyProgress(request.getRequestCode(), progress, request.listener);
                }
            }

            @Override
            public void onError(String url, long apiName, int code, Exception e) {
                if (isAvailable()){
                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                }
            }

            @Override
            public boolean onResult(String url, long apiName, String result) {
                boolean success = false;
                if (isAvailable()){
                    if (result != null){
                        try {
                            JSONObject jResult = new JSONObject(result);
                            if (jResult.has("id")){
                                notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), 0), request.listener);
                                return true;
                            } else {
                                notifyResult(request.getRequestCode(), getErrorInfo(jResult.getInt("error_code")), request.listener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return success;
            }
        });
    }

    /**
     * Uploads each existing file in picPaths to upload_pic.json as a batch of HttpRequests that
     * share one callback. onFinish then hands the collected pic_id values to uploadStatusText to
     * post the text.
     */
    private void uploadPictures(final StatusShare request) {
        List<String> pictures = new ArrayList<String>();
        if (request.picPaths != null && request.picPaths.size() > 0){
            pictures.addAll(request.picPaths);
        }
        final int size = pictures.size();
        ArrayList<HttpRequest> reqList = new ArrayList<HttpRequest>();
        HttpRequest uploadRequest;
        final String token = SinaWeiboStore.getAccessToken(getActivity());
        for (int i=0;i<size;i++){
            File file = new File(pictures.get(i));
            if (file.exists()){
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("access_token", token);
                params.put("pic", file);

                uploadRequest = new HttpRequest("https://api.weibo.com/2/statuses/upload_pic.json", params);
                reqList.add(uploadRequest);
            }
        }
        // Paths whose files do not exist were dropped without any result, so uploadCount can be
        // smaller than picPaths.size() and drives the progress split.
        final int uploadCount = reqList.size();
        // 多出的一份进度留给最后发布文字
        final int totalProgress = 1+ uploadCount;

        // Shared between onResult, which appends each returned pic_id, and onFinish, which reads
        // the list.
        final ArrayList<String> picIds = new ArrayList<String>();
        // Sized to reqList so toArray fills this array in place instead of allocating a new one.
        HttpRequest[] requests = new HttpRequest[reqList.size()];
        RequestCallback callback = new RequestCallback(){

            @Override
            public void onFinish() {
                // Joins ids with commas, skipping nulls. Example: ["p1", null, "p2"] gives
                // "p1,p2". An empty list leaves null and a list of only nulls gives "", and
                // uploadStatusText treats both as having no pic_id.
                if (isAvailable()){
                    String picIdStr = null;
                    if (picIds.size() > 0){
                        StringBuilder b = new StringBuilder();
                        for (String id : picIds){
                            if (id != null){
                                b.append(id).append(",");
                            }
                        }
                        if (b.length() > 0){
                            b.deleteCharAt(b.length()-1);
                        }
                        picIdStr = b.toString();
                    }
                    uploadStatusText(picIdStr, token, request);
                }
            }

            @Override
            public void onProgress(String apiName, long tag, int progress) {
                if (isAvailable()){
                    // Scales each upload's progress into the pictures' share of the total.
                    // Example: 3 uploaded files give totalProgress 4 and single 0.75, so a
                    // reported 100 becomes 75.
                    float single = (float)uploadCount/(float)totalProgress;
                    int actual = (int) (progress*single);
                    notifyProgress(request.getRequestCode(), actual, request.listener);
                }
            }

            @Override
            public void onError(String url, long apiName, int code, Exception e) {
                if (isAvailable()){
                    notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), request.listener);
                }
            }

            @Override
            public boolean onResult(String url, long apiName, String result) {
                boolean success = false;
                if (isAvailable()){
                    int code = -1006;
                    if (result != null){
                        JSONObject jResult = null;
                        try {
                            jResult = new JSONObject(result);
                            if (jResult != null){
                                if (jResult.has("pic_id")){
                                    picIds.add(jResult.optString("pic_id"));
                                    code = 0;
                                } else{
                                    // optInt falls back to -1006 when error_code is absent, so a
                                    // reply with neither field is handled like one that failed to
                                    // parse.
                                    code = jResult.optInt("error_code", -1006);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // A failed picture is reported to the listener through getErrorInfo, but it is not
                    // removed from the batch. onFinish still posts the text with the ids that did
                    // succeed.
                    if (code == 0){
                        success = true;
                    } else{
                        // -1006 also goes through getErrorInfo, which has no case for it, so the
                        // listener gets the generic unknown-error text with "(-1006)" appended.
                        notifyResult(request.getRequestCode(), getErrorInfo(code), request.listener);
                    }
                }
                return success;
            }
        };
        if (request.async){
            HttpClient.getInstance().requestAsync(callback, reqList.toArray(requests));
        } else{
            HttpClient.getInstance().requestSync(callback, reqList.toArray(requests));
        }
    }

    /**
     * Maps an API error_code to a ResultMsg that carries the API code itself and the matching
     * localized string. Resource numbers do not follow the codes one to one: 10016 maps to
     * sina_error_15 and 20046 to sina_error_53. Unlisted codes get the generic text with the code
     * appended; for example, 99999 gives the generic message followed by "(99999)".
     */
    @Override
    protected ResultMsg getErrorInfo(int errorCode) {
        int resId;
        switch (errorCode) {
            case 10001:
                resId = R.string.sina_error_1;
                break;
            case 10002:
                resId = R.string.sina_error_2;
                break;
            case 10003:
                resId = R.string.sina_error_3;
                break;
            case 10004:
                resId = R.string.sina_error_4;
                break;
            case 10005:
                resId = R.string.sina_error_5;
                break;
            case 10006:
                resId = R.string.sina_error_6;
                break;
            case 10007:
                resId = R.string.sina_error_7;
                break;
            case 10008:
                resId = R.string.sina_error_8;
                break;
            case 10009:
                resId = R.string.sina_error_9;
                break;
            case 10010:
                resId = R.string.sina_error_10;
                break;
            case 10011:
                resId = R.string.sina_error_11;
                break;
            case 10012:
                resId = R.string.sina_error_12;
                break;
            case 10013:
                resId = R.string.sina_error_13;
                break;
            case 10014:
                resId = R.string.sina_error_14;
                break;
            case 10016:
                resId = R.string.sina_error_15;
                break;
            case 10017:
                resId = R.string.sina_error_16;
                break;
            case 10018:
                resId = R.string.sina_error_17;
                break;
            case 10020:
                resId = R.string.sina_error_18;
                break;
            case 10021:
                resId = R.string.sina_error_19;
                break;
            case 10022:
                resId = R.string.sina_error_20;
                break;
            case 10023:
                resId = R.string.sina_error_21;
                break;
            case 10024:
                resId = R.string.sina_error_22;
                break;
            case 20001:
                resId = R.string.sina_error_23;
                break;
            case 20002:
                resId = R.string.sina_error_24;
                break;
            case 20003:
                resId = R.string.sina_error_25;
                break;
            case 20005:
                resId = R.string.sina_error_26;
                break;
            case 20006:
                resId = R.string.sina_error_27;
                break;
            case 20007:
                resId = R.string.sina_error_28;
                break;
            case 20008:
                resId = R.string.sina_error_29;
                break;
            case 20009:
                resId = R.string.sina_error_30;
                break;
            case 20012:
                resId = R.string.sina_error_31;
                break;
            case 20013:
                resId = R.string.sina_error_32;
                break;
            case 20014:
                resId = R.string.sina_error_33;
                break;
            case 20015:
                resId = R.string.sina_error_34;
                break;
            case 20016:
                resId = R.string.sina_error_35;
                break;
            case 20017:
                resId = R.string.sina_error_36;
                break;
            case 20018:
                resId = R.string.sina_error_37;
                break;
            case 20019:
                resId = R.string.sina_error_38;
                break;
            case 20020:
                resId = R.string.sina_error_39;
                break;
            case 20021:
                resId = R.string.sina_error_40;
                break;
            case 20022:
                resId = R.string.sina_error_41;
                break;
            case 20031:
                resId = R.string.sina_error_42;
                break;
            case 20032:
                resId = R.string.sina_error_43;
                break;
            case 20046:
                resId = R.string.sina_error_53;
                break;
            case 20101:
                resId = R.string.sina_error_44;
                break;
            case 20102:
                resId = R.string.sina_error_45;
                break;
            case 20103:
                resId = R.string.sina_error_46;
                break;
            case 20104:
                resId = R.string.sina_error_47;
                break;
            case 20109:
                resId = R.string.sina_error_48;
                break;
            case 20111:
                resId = R.string.sina_error_49;
                break;
            case 20201:
                resId = R.string.sina_error_50;
                break;
            case 20203:
                resId = R.string.sina_error_51;
                break;
            case 20204:
                resId = R.string.sina_error_52;
                break;
            case 20506:
                resId = R.string.sina_error_62;
                break;
            case 21311:
                resId = R.string.sina_error_54;
                break;
            case 21312:
                resId = R.string.sina_error_56;
                break;
            case 21313:
                resId = R.string.sina_error_55;
                break;
            // This group returns ResultMsg.obtain with -1002 directly, so callers see -1002
            // instead of the API code, and the message comes from ResultMsg rather than from the
            // lookup below.
            case 21314:
            case 21315:
            case 21316:
            case 21317:
            case 21327:
            case 21332:
            case 21501:
                return ResultMsg.obtain(getActivity(), -1002);
            case 21318:
                resId = R.string.sina_error_58;
                break;
            case 21319:
                resId = R.string.sina_error_59;
                break;
            case 21320:
                resId = R.string.sina_error_60;
                break;
            case 21321:
                resId = R.string.sina_error_61;
                break;
            default:
                resId = R.string.share_error_unknow;
                break;
        }
        String message = getActivity().getString(resId);
        // Matching on the resource id, not the code, means only codes that reached the default
        // case get the number appended.
        if (resId == R.string.share_error_unknow){
            message = message + "(" + errorCode + ")";
        }
        return new ResultMsg(errorCode, message);
    }

    /**
     * Local-only sign-out: clears the WebView cookies and SinaWeiboStore and reports 65538 without
     * contacting the server. Nothing happens when isAvailable is false.
     */
    @Override
    public void logout() {
        if (isAvailable()){
            CookieSyncManager.createInstance(getActivity());
            CookieManager.getInstance().removeAllCookie();
            SinaWeiboStore.clear(getActivity());
            notifyResult(65538, new ResultMsg(0, getActivity().getString(R.string.logout_success)));
        }
    }

    /**
     * Server sign-out: revokes the stored token through NetworkUtils.revokeOAuth and clears
     * SinaWeiboStore only after the server confirms. Without a valid stored session, it reports
     * -1003 under code 65538 instead of the Logout request's own code.
     */
    public void logoutUser(final PlatformSinaWeibo.Logout request){
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = SinaWeiboStore.readAccessToken(getActivity());
        if (token != null && token.isSessionValid()){
            String accessToken = token.getToken();
            NetworkUtils.revokeOAuth(accessToken, request, new RequestCallback(){

                @Override
                public void onError(String apiName, long tag, int error, Exception e) {
                    if (isAvailable()){
                        // A network failure reports -1003 with the logout-failed text and leaves
                        // the stored token in place.
                        notifyResult(request.getRequestCode(), new ResultMsg(-1003,
                                getActivity().getString(R.string.weibosdk_demo_logout_failed)), request.listener);
                    }
                }

                @Override
                public boolean onResult(String apiName, long tag, String result) {
                    boolean success = false;
                    SNSLog.debug("taskCallback:" + result);
                    if (isAvailable()) {
                        if (!TextUtils.isEmpty(result)){
                            try {
                                JSONObject jResult = new JSONObject(result);
                                String value = jResult.optString("result");
                                SNSLog.debug("value "+value);
                                // The result field is compared ignoring case, so "true" and "TRUE"
                                // both count as confirmation. A missing field gives optString's
                                // empty string, which does not match.
                                if ("true".equalsIgnoreCase(value)){
                                    SinaWeiboStore.clear(getActivity());
                                    notifyResult(request.getRequestCode(), new ResultMsg(0,
                                            getActivity().getString(R.string.weibosdk_demo_logout_success)),
                                            request.listener);
                                    return true;
                                } else {
                                    // optInt returns 0 when error_code is missing, which
                                    // getErrorInfo turns into the generic message followed by
                                    // "(0)".
                                    int errorCode = jResult.optInt("error_code");
                                    notifyResult(request.getRequestCode(), getErrorInfo(errorCode), request.listener );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyResult(request.getRequestCode(), ResultMsg.obtain(getActivity(), -1006), request.listener);
                    }
                    return success;
                }
            });
        } else{
            notifyResult(65538, new ResultMsg(-1003,
                    getActivity().getString(R.string.login_first)), request.listener);
        }
    }

    /**
     * Reads login state from SinaWeiboStore, so it follows what login saved and what logout or a
     * confirmed logoutUser cleared.
     */
    @Override
    public boolean isLoggedIn() {
        return SinaWeiboStore.isLoggedIn(getActivity());
    }
}
