/*
 * Connects the SNS framework to the Weixin open SDK. handleRequest routes each request type to a
 * handler, which checks the input, creates and registers an IWXAPI, and sends a share,
 * authorization, follow or mini-program message to the Weixin app. Replies from Weixin come back
 * later as local broadcasts, which WeixinReceiver turns into listener results. The receiver only
 * knows which request code to report from the shared currentAction field, set just before
 * dispatch, so a new request overwrites the code of one still waiting. A successful authorization
 * for code 3005 is exchanged for a token and open id, which handleUserInfo needs before it can
 * fetch the profile.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.Weixin.model.WeixinUserInfo;
import com.renvozo.libmtsns.Weixin.request.WeixinApi;
import com.renvozo.libmtsns.Weixin.storage.WeixinCache;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.libmtsns.framwork.util.BitmapUtil;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.framwork.util.SnsUtils;
import com.renvozo.libmtsns.framwork.widget.DialogUtil;
import com.renvozo.libmtsns.net.callback.RequestCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public nested request class returns a fixed code from getRequestCode, from 3001 to 3010.
 * That code is used both as the dispatch key stored in currentAction and as the code reported to
 * listeners.
 */
public class PlatformWeixin extends PlatformBase {
    /**
     * Request code of the most recently dispatched request. handleRequest writes it, and
     * WeixinReceiver reads it when a broadcast arrives. It stays 0 until the first request is
     * handled.
     */
    private int currentAction;
    /**
     * Created lazily in attachActivity and reused across activity switches. onDestroy sets it back
     * to null, so the next attach builds a fresh one.
     */
    private WeixinReceiver receiver;

    public PlatformWeixin(Activity currentActivity) {
        super(currentActivity);
    }

    /**
     * Translates the broadcast that carries a Weixin reply into framework results. Authorization
     * replies are told apart from share replies by the presence of an auth code extra.
     */
    class WeixinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAvailable()) {
                return;
            }

            // Only broadcasts stamped with this app's own package name are handled. A missing or
            // empty package extra, or any other package, is ignored.
            String eventPackage = intent.getStringExtra("package");
            String curPackage = SnsUtils.getPackageName(context);
            SNSLog.debug("weixin receiver:" + eventPackage + " curPack:" + curPackage);
            if (TextUtils.isEmpty(eventPackage) || !eventPackage.equals(curPackage)) {
                return;
            }
            // A broadcast with no errCode extra falls back to ERR_COMM, which takes the default
            // branch below and reports -1006.
            int errorCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
            {
                String code = intent.getStringExtra("authCode");
                String transaction = intent.getStringExtra("transation");
                SNSLog.info("Chat Receiver running errCode:" + errorCode + " transation:" + transaction);
                // A non-null auth code means the reply answers a SendAuth request. Any non-OK
                // error code on this path is dropped without notifying a listener.
                if (code != null) {
                    SNSLog.info("from command_sendauth errorCode:" + errorCode + " currentAction " + currentAction);
                    if (errorCode == BaseResp.ErrCode.ERR_OK) {
                        WeixinCache.saveAuthCode(getActivity(), code);

                        /** 授权和登录的流程除 access_token 外基本一致，这里区分一下 */
                        if (currentAction == 3005) {
                            // Code 3005 (AuthorizeRequest) goes on to exchange the code for an
                            // access token, while code 3008 (LoginRequest) reports success as soon
                            // as the code is stored. Any other currentAction value only stores the
                            // code.
                            requestAccessToken(code);
                        } else if (currentAction == 3008) {
                            sendLoginResult();
                        }
                    }
                } else {
                    // The share path: OK reports result 0, user cancel goes to onCancel, denial
                    // gets its own -1008 message, and every other code is reported as -1006.
                    switch (errorCode) {
                        case BaseResp.ErrCode.ERR_OK: {
                            // The timeline flag is recovered from the transaction string built by
                            // createTransaction. For example, "line_img123" yields true and
                            // "friend_img123" yields false.
                            final boolean isTimeLine = Scene.isTimeLineScene(transaction);
                            SNSLog.debug("isTimeLine:" + isTimeLine);
                            notifyResult(currentAction, ResultMsg.obtain(context, 0), isTimeLine);
                        }
                        break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            onCancel(currentAction);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            final ResultMsg error = new ResultMsg(-1008, context.getString(WeixinResourceIds.StringIds.weixin_errcode_deny));
                            notifyResult(currentAction, error);
                            break;
                        default:
                            notifyResult(currentAction, ResultMsg.obtain(context, -1006));
                            break;
                    }
                }
            }
        }
    }

    /**
     * 根据额外的标记生成对应的事务 ID
     */
    private static String createTransaction(String prefix, boolean isTimeLine) {
        // The transaction is the optional prefix followed by the current time in milliseconds,
        // then wrapped with the scene prefix. For example, with prefix "img", timeline true and a
        // clock reading of 123, the result is "line_img123"; with a null prefix and timeline false
        // it is "friend_123". The receiver later reads the leading "line_" back to tell timeline
        // shares apart.
        String transaction = null;
        if (prefix == null) {
            transaction = String.valueOf(System.currentTimeMillis());
        } else {
            transaction = (prefix + System.currentTimeMillis());
        }
        return isTimeLine ? PlatformWeixin.Scene.WXLINE.wrap(transaction) : Scene.WXFRIEND.wrap(transaction);
    }

    /**
     * 直接调起微信授权
     */
    private void handleLogin(LoginRequest req) {
        // Login and authorization send the same SendAuth request. They differ only in the request
        // code left in currentAction, which the receiver uses to decide whether to fetch a token.
        handleBaseAuthorize(req);
    }
    
    /**
     * 可授权或登录的直接授权
     */
    private void handleAuthorize(AuthorizeRequest req) {
        handleBaseAuthorize(req);
    }

    /**
     * 分享应用程序数据
     */
    private void handleAppData(final AppDataRequest req) {
        // All four inputs are required and the file must exist on disk. Otherwise the listener
        // gets -1004 and nothing is sent to Weixin.
        if (TextUtils.isEmpty(req.filePath) || !new File(req.filePath).exists() || TextUtils.isEmpty(req.title) || TextUtils.isEmpty(req.description)) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
            return;
        }
        
        //创建微信SDK的API对象    
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        api.registerApp(getConfig().getAppKey());
        
        // If Weixin is missing or too old, the message falls back to a localized default. With
        // showProgress set, the user sees only a toast and the listener receives nothing;
        // otherwise the listener gets -1006 with that message. The same pattern repeats in every
        // handler that checks availability.
        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            
            return;
        }
        
        // 初始化一个 WXAppExtendObject 对象，填写一个 appdata
        WXAppExtendObject appdata = new WXAppExtendObject();
        appdata.filePath = req.filePath;
        
        if (!TextUtils.isEmpty(req.extInfo)) {
            appdata.extInfo = req.extInfo;
        }
        
        // The configured thumbnail edge is capped at 96 pixels. For example, a configured 120
        // becomes 96, while 80 stays 80; the thumbnail is decoded from the same file that is being
        // shared.
        PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
        int thumbSize = config.getThumbnailSize();
        if (thumbSize > 96) {
            thumbSize = 96;
        }
        
        // 用 WXAppExtendObject 对象初始化一个 WXMediaMessage 对象
        Bitmap thumb = BitmapUtil.decodeThumbnail(req.filePath, thumbSize, thumbSize);
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.setThumbImage(thumb);
        msg.title = req.title;
        msg.description = req.description;
        msg.mediaObject = appdata;
        
        // 构造一个 Req
        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        // The "appdata" prefix and the timeline flag both end up in the transaction, so the
        // receiver can report the timeline flag back when Weixin answers.
        sendReq.transaction = createTransaction("appdata", req.timeLine);
        sendReq.message = msg;
        // The timeline flag picks the scene: true posts to the timeline, and false sends to a chat
        // session.
        sendReq.scene = req.timeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        
        // 调用 api 接口发送数据到微信
        api.sendReq(sendReq);
    }
    
    /**
     * Copies the caller's fields straight into a WXMiniProgramObject and sends them. Unlike the
     * other handlers, it runs no input validation and no availability check, and the caller
     * supplies both the scene and the transaction string.
     */
    private void handleMiniProgram(MiniProgramRequest miniProgramReq) {
        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());
    
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = miniProgramReq.webpageUrl;
        miniProgram.userName = miniProgramReq.userName;
        miniProgram.path = miniProgramReq.path;
        miniProgram.miniprogramType = miniProgramReq.miniprogramType;
    
        // The mini-program object is passed to the WXMediaMessage constructor, so it becomes the
        // message's media object without a separate assignment.
        WXMediaMessage miniProgramMsg = new WXMediaMessage(miniProgram);
        miniProgramMsg.title = miniProgramReq.title;
        miniProgramMsg.description = miniProgramReq.description;
        //小程序封面图
        miniProgramMsg.setThumbImage(miniProgramReq.thumbnail);
    
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = miniProgramReq.transaction;
        req.message = miniProgramMsg;
        req.scene = miniProgramReq.scene;
        
        api.sendReq(req);
    }
    
    /**
     * Shared by login and authorization. Failures are reported with the subclass's request code
     * (3005 or 3008), because getRequestCode is overridden there.
     */
    private void handleBaseAuthorize(BaseRequest req) {
        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());
        
        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            return;
        }
    
        PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
        SendAuth.Req sendRequest = new SendAuth.Req();
        // The request asks for the snsapi_userinfo scope, which the later user-info fetch depends
        // on. The state value is fixed at "none" and is never compared when the reply comes back.
        sendRequest.scope = "snsapi_userinfo";
        sendRequest.state = "none";
        api.sendReq(sendRequest);
    }

    /**
     * 分享卡通图片
     */
    private void handleEmoji(EmojiRequest req) {
        // Only emptiness is checked here; whether the file exists is checked after the
        // availability check, and both cases report -1004.
        if (TextUtils.isEmpty(req.filePath)) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
            return;
        }
        
        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());
        
        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            return;
        }
        
        File emoji = new File(req.filePath);
        if (!emoji.exists()) {
            ResultMsg error = ResultMsg.obtain(getActivity(), -1004);
            notifyResult(req.getRequestCode(), error, req.listener);
            return;
        }
        
        //初始化一个 WXEmojiObject 对象
        WXEmojiObject emojiObject = new WXEmojiObject();
        emojiObject.emojiPath = req.filePath;
        WXMediaMessage shareMsg = new WXMediaMessage(emojiObject);
        // A missing title is replaced with the app_name string resource followed by the current
        // milliseconds. That makes the title unique per call, and it is also written back into the
        // request.
        if (TextUtils.isEmpty(req.title)) {
            req.title = SnsUtils.getStringByName(getActivity(), "app_name") + System.currentTimeMillis();
        }
        shareMsg.title = req.title;
        PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
        int thumbSize = config.getThumbnailSize();
        if (thumbSize > 96) {
            thumbSize = 96;
        }
        
        Bitmap thumb = BitmapUtil.decodeThumbnail(req.filePath, thumbSize, thumbSize);
        // Thumbnail bytes are set directly rather than through setThumbImage. The size is clamped
        // to at most 96 pixels, as in the other handlers.
        shareMsg.thumbData = BitmapUtil.bitmapToBytes(thumb, true);
        
        //请求间隙尽早通知发送操作已开始
        notifyResult(req.getRequestCode(), new ResultMsg(-1001, ""), req.listener, false);
        
        // Without a responseTransaction, the emoji is always sent to a chat session with a
        // non-timeline transaction. With one, the message is sent as a GetMessageFromWX response
        // under the caller's transaction, so it answers a request that Weixin started. In that
        // case the receiver cannot tell timeline from session, because the transaction lacks the
        // scene prefix.
        if (req.responseTransaction == null) {
            SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
            sendReq.transaction = createTransaction("emoji", false);
            sendReq.scene = SendMessageToWX.Req.WXSceneSession;
            sendReq.message = shareMsg;
            api.sendReq(sendReq);
        } else {
            GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
            resp.transaction = req.responseTransaction;
            resp.message = shareMsg;
            api.sendResp(resp);
        }
        
    }

    /**
     * 关注微信
     */
    private void handleFollow(FollowRequest req) {
        // The action string is the only required input; it becomes the intent action used to open
        // the follow page.
        if (TextUtils.isEmpty(req.action)) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
            return;
        }
        
        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());
    
        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            return;
        }
        
        // Launches the Weixin launcher activity directly with the caller's action. Neither success
        // nor a failed launch is reported to the listener; an exception is only logged.
        try {
            Intent intent = new Intent(req.action);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            // NEW_TASK together with CLEAR_TOP starts Weixin in its own task and brings its
            // launcher to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            SNSLog.error("关注微信失败");
        }
    }

    /**
     * 分享图片
     */
    private void handleImage(ImageRequest req) {
        if (TextUtils.isEmpty(req.filePath)) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
            return;
        }
        
        // Logs the configured app key, which must match the key registered with Weixin, before the
        // API object is created.
        SNSLog.info("getPlatformConfig().getAppKey():" + getConfig().getAppKey());
        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());
        
        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            return;
        }
    
        // Existence is checked only after the availability check. A missing file therefore reports
        // -1004 only when Weixin is usable.
        File image = new File(req.filePath);
        if (!image.exists()) {
            ResultMsg error = ResultMsg.obtain(getActivity(), -1004);
            notifyResult(req.getRequestCode(), error, req.listener);
            return;
        }
    
        //初始化一个 WXImageObject 对象
        WXImageObject imageobj = new WXImageObject();
        // The image is passed by path, so Weixin reads the file itself. The thumbnail below is a
        // separate, smaller decode of the same file.
        imageobj.setImagePath(req.filePath);
    
        WXMediaMessage shareMsg = new WXMediaMessage();
        shareMsg.mediaObject = imageobj;
    
        if (TextUtils.isEmpty(req.title)) {
            req.title = SnsUtils.getStringByName(getActivity(), "app_name") + System.currentTimeMillis();
        }
        shareMsg.title = req.title;
        PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
        int thumbSize = config.getThumbnailSize();
        if (thumbSize > 96) {
            thumbSize = 96;
        }
        
        Bitmap thumb = BitmapUtil.decodeThumbnail(req.filePath, thumbSize, thumbSize);
        shareMsg.thumbData = BitmapUtil.bitmapToBytes(thumb, true);
    
        //请求间隙尽早通知发送操作已开始
        notifyResult(req.getRequestCode(), new ResultMsg(-1001, ""), req.listener, req.timeLine);
    
        // Same choice as handleEmoji: either a new request under an "img" transaction carrying the
        // timeline flag, or a response to a Weixin-initiated request under the caller's
        // transaction.
        if (req.responseTransaction == null) {
            SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
            sendReq.transaction = createTransaction("img", req.timeLine);
            sendReq.message = shareMsg;
            sendReq.scene = req.timeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(sendReq);
        } else {
            GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
            resp.transaction = req.responseTransaction;
            resp.message = shareMsg;
            api.sendResp(resp);
        }
    }

    /**
     * Like handleImage, except that the thumbnail is encoded with the request's format and quality
     * instead of the default encoding.
     */
    private void handleCompressedImage(CompressedImageRequest req) {
        // Quality must lie in 0..100 inclusive, so 100 is accepted and 101 or -1 is rejected with
        // -1004. Both filePath and imagePath must be non-empty.
        if (TextUtils.isEmpty(req.filePath) || TextUtils.isEmpty(req.imagePath) || req.quality < 0 || req.quality > 100) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
            return;
        }

        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());

        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            return;
        }

        // Existence is checked on filePath, which is also the source of the thumbnail, while the
        // shared image itself comes from imagePath.
        File image = new File(req.filePath);
        if (!image.exists()) {
            ResultMsg error = ResultMsg.obtain(getActivity(), -1004);
            notifyResult(req.getRequestCode(), error, req.listener);
            return;
        }

        //初始化一个 WXImageObject 对象
        WXImageObject imageobj = new WXImageObject();
        imageobj.imagePath = req.imagePath;

        WXMediaMessage shareMsg = new WXMediaMessage();
        shareMsg.mediaObject = imageobj;

        if (TextUtils.isEmpty(req.title)) {
            req.title = SnsUtils.getStringByName(getActivity(), "app_name") + System.currentTimeMillis();
        }
        shareMsg.title = req.title;
        PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
        int thumbSize = config.getThumbnailSize();
        if (thumbSize > 96) {
            thumbSize = 96;
        }

        Bitmap thumb = BitmapUtil.decodeThumbnail(req.filePath, thumbSize, thumbSize);
        // With the defaults from CompressedImageBase, the thumbnail is encoded as PNG at quality
        // 100.
        shareMsg.thumbData = BitmapUtil.compressToBytes(thumb, true, req.format, req.quality);

        //请求间隙尽早通知发送操作已开始
        notifyResult(req.getRequestCode(), new ResultMsg(-1001, ""), req.listener, req.timeLine);

        // The timeLine field is private and never assigned, so this always builds a session
        // transaction, for example "friend_img123", and sends to WXSceneSession.
        if (req.responseTransaction == null) {
            SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
            sendReq.transaction = createTransaction("img", req.timeLine);
            sendReq.message = shareMsg;
            sendReq.scene = req.timeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(sendReq);
        } else {
            GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
            resp.transaction = req.responseTransaction;
            resp.message = shareMsg;
            api.sendResp(resp);
        }
    }

    /**
     * 分享网页
     */
    private void handleWebpage(WebpageRequest req) {
        // A thumbnail is required only when withThumb is set, and then either a file path or a
        // ready bitmap must be given. A url and title are always required, while description is
        // optional.
        if ((req.withThumb && TextUtils.isEmpty(req.filePath) && req.thumbnail == null)
                || TextUtils.isEmpty(req.url) || TextUtils.isEmpty(req.title)) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
            return;
        }
        
        //创建微信 SDK 的 API 对象
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        //初始化微信 SDK
        api.registerApp(getConfig().getAppKey());
        
        if (!isWeixinAvailable(getActivity(), api)) {
            if (TextUtils.isEmpty(req.errorMessage)) {
                req.errorMessage = getActivity().getString(WeixinResourceIds.StringIds.share_uninstalled_weixin);
            }
            if (req.showProgress) {
                Toast.makeText(getActivity(), req.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                final ResultMsg error = new ResultMsg(-1006, req.errorMessage);
                notifyResult(req.getRequestCode(), error, req.listener);
            }
            return;
        }
        
        // Unlike the image handlers, the -1001 start notice below is sent before the thumbnail is
        // decoded. A decode failure can therefore report -1004 after the start notice.
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = req.url;
        
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = req.title;
        if (!TextUtils.isEmpty(req.description)) {
            msg.description = req.description;
        }
        
        //请求间隙尽早通知发送操作已开始
        notifyResult(req.getRequestCode(), new ResultMsg(-1001, ""), req.listener, req.timeLine);
        
        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        sendReq.transaction = createTransaction("webpage", req.timeLine);
        sendReq.message = msg;
        sendReq.scene = req.timeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        
        if (req.withThumb) {
            // A caller-supplied bitmap takes priority; the file is decoded only when no bitmap was
            // given.
            if (req.thumbnail == null) {
                PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
                int thumbSize = config.getThumbnailSize();
                if (thumbSize > 96) {
                    thumbSize = 96;
                }
        
                Bitmap thumb = BitmapUtil.decodeThumbnail(req.filePath, thumbSize, thumbSize);
                if (thumb == null) {
                    notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1004), req.listener);
                    return;
                }
                // The decoded bitmap is stored back into the request, so reusing the same request
                // skips decoding next time.
                req.thumbnail = thumb;
            }
            
            // msg is already referenced by sendReq, so setting thumbData here still reaches the
            // request sent below.
            msg.thumbData = BitmapUtil.bitmapToBytes(req.thumbnail, true);
        }
        
        api.sendReq(sendReq);
    }

    /**
     * Fetches the user profile with the cached token and open id. The checkExpired and useCache
     * flags decide whether the cached profile is reported first and whether the network is
     * contacted at all.
     */
    private void handleUserInfo(final UserInfoOption req) {
        // Without both a token and an open id, which only requestAccessToken stores, the listener
        // gets -1002 and no request is made.
        if (TextUtils.isEmpty(WeixinCache.getToken(getActivity())) || TextUtils.isEmpty(WeixinCache.getOpenId(getActivity()))) {
            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1002), req.listener);
            return;
        }
        
        // With checkExpired set, any cached profile is reported as a success first. useCache false
        // stops right there. Otherwise the network is contacted only once the cached data is older
        // than the configured interval. If there is no cached profile and it is not yet expired,
        // the method returns without sending any result.
        if (req.checkExpired) {
            WeixinUserInfo user = WeixinCache.getUserInfo(getActivity());
            if (user != null) {
                notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), 0), req.listener, user);
                if (!req.useCache) {
                    SNSLog.info("You choose no check data lately");
                    return;
                }
            }
    
            PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
            if (!WeixinCache.isUserInfoExpired(getActivity(), config.getUserInterval())) {
                SNSLog.info("No need to update UserInfo");
                return;
            }
        }
        
        Dialog progress = null;
        // A progress dialog appears only when the request is not silent and showDialog is true.
        // Otherwise dialogRef stays null and the callback skips dismissal.
        if (!req.silent && req.showDialog) {
            progress = DialogUtil.createProgressDialog(getActivity(), getActivity().getString(WeixinResourceIds.StringIds.share_processing), true);
            progress.show();
        }
        
        //请求间隙尽早通知发送操作已开始
        notifyResult(req.getRequestCode(), new ResultMsg(-1001, ""), req.listener);
    
        final Dialog dialogRef = progress; 
        // Token and open id are read from the cache again at call time. The callback reports every
        // outcome under request code 3006, the code of UserInfoOption.
        WeixinApi.fetchUserInfo(WeixinCache.getToken(getActivity()), WeixinCache.getOpenId(getActivity()), req, new RequestCallback() {
            @Override
            public void onError(String url, long timeout, int errCode, Exception cause) {
                notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1005), req.listener);
            }
    
            @Override
            public boolean onResult(String url, long timeout, String response) {
                // Returning false tells the callback owner the response was not handled. If the
                // platform is no longer available, nothing is reported and the dialog is left as
                // is.
                if (!isAvailable()) {
                    return false;
                }
                
                // The dialog is dismissed on the UI thread, because this callback may run
                // elsewhere. Exceptions from dismissal, for example after the window has gone, are
                // only logged.
                if (dialogRef != null && dialogRef.isShowing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialogRef.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A body carrying errcode is an API error, mapped through getErrorInfo.
                        // For example, 42001 is reported as -1002, the same result as a missing
                        // token.
                        if (obj.has("errcode")) {
                            int errCode = obj.getInt("errcode");
                            final ResultMsg error = getErrorInfo(errCode);
                            notifyResult(req.getRequestCode(), error, req.listener);
                            return false;
                        }
                        
                        WeixinUserInfo user = WeixinCache.parseUserInfo(response);
                        // Success requires both a parsable profile and a successful save to the
                        // cache. If either fails, or the JSON is malformed, control falls through
                        // to the -1006 result.
                        if (user != null && WeixinCache.saveUserInfo(getActivity(), response)) {
                            notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), 0), req.listener, user);
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
    
                notifyResult(req.getRequestCode(), ResultMsg.obtain(getActivity(), -1006), req.listener);
                return false;
            }
        });
    }

    /**
     * 请求 access_token 接口
     */
    private void requestAccessToken(final String code) {
        // Exchanges an authorization code for an access token and open id, and reports the outcome
        // under code 3005. The progress dialog shown here is dismissed in both callbacks once a
        // reply arrives.
        if (!isAvailable()) {
            return;
        }
        
        final Dialog progress = DialogUtil.createProgressDialog(getActivity(), getActivity().getString(WeixinResourceIds.StringIds.share_processing), false);
        progress.show();
    
        // Both the app key and the app secret come from the config; the fetch is handled by
        // WeixinApi.
        PlatformWeixinConfig config = (PlatformWeixinConfig) getConfig();
        WeixinApi.fetchAccessToken(config.getAppKey(), config.getAppSecret(), code, new RequestCallback() {
            @Override
            public void onError(String url, long requestId, int code, Exception e) {
                // On network errors, the dialog is dismissed and -1005 is reported, but only while
                // the platform is still available.
                if (isAvailable()) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    notifyResult(3005, ResultMsg.obtain(getActivity(), -1005));
                }
            }
    
            @Override
            public boolean onResult(String url, long requestId, String response) {
                SNSLog.debug("doRealAccesstokenByCode");
                if (!isAvailable()) {
                    return false;
                }
                
                if (progress != null) {
                    progress.dismiss();
                }
    
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A body with access_token is treated as success: the token and open id go
                        // to WeixinCache, which lets handleUserInfo run later. expires_in is read
                        // and logged but not stored.
                        if (json.has("access_token")) {
                            String accessToken = json.getString("access_token");
                            int expiresIn = json.getInt("expires_in");
                            String openId = json.getString("openid");
                            WeixinCache.saveToken(getActivity(), accessToken);
                            WeixinCache.saveOpenId(getActivity(), openId);
        
                            SNSLog.debug("doRealAccesstokenByCode -expiresIn" + expiresIn + " saveOpenId:" + openId);
                            notifyResult(3005, ResultMsg.obtain(getActivity(), 0));
                            return true;
                        } else {
                            // Without access_token, the body must carry errcode and errmsg; they
                            // are reported unchanged as the result code and message. If either key
                            // is missing, a JSONException is thrown, which the catch below turns
                            // into -1006.
                            int errCode = json.getInt("errcode");
                            String errMsg = json.getString("errmsg");
        
                            SNSLog.debug("doRealAccesstokenByCode:" + errCode + " -expiresIn" + errMsg);
                            final ResultMsg error = new ResultMsg(errCode, errMsg);
                            notifyResult(3005, error);
                            return false;
                        }
        
                    } catch (Exception e) {
                        e.printStackTrace();
                        SNSLog.error(e.getMessage());
                    }
                }
    
                // Reached for an empty body or any parsing exception.
                notifyResult(3005, ResultMsg.obtain(getActivity(), -1006));
                return false;
            }
        });
    }

    /**
     * Treats Weixin as usable only when the supported API level reported by the SDK is at least
     * the threshold below and the app is installed. If the API level is too low, the result is
     * false whatever the installed flag says.
     */
    private static boolean isWeixinAvailable(final Context context, IWXAPI api) {
        boolean installed = api.isWXAppInstalled();

        /**
         * 微信支持的 API 版本过低时视为不可用
         */
        return api.getWXAppSupportAPI() < 553779201 ? false : installed;
    }

    /**
     * Output settings for CompressedImageRequest: the format defaults to PNG, and quality must
     * stay within 0..100 or handleCompressedImage rejects the request.
     */
    protected abstract static class CompressedImageBase extends PlatformBase.Request {
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        public int quality = 100;
    }

    /**
     * Carries every field of a mini-program share. The caller supplies the scene and the
     * transaction as well, since handleMiniProgram copies them unchanged.
     */
    public static class MiniProgramRequest extends PlatformBase.Request {
        public String webpageUrl;
        public String userName;
        public String path;
        public String title;
        public String description;
        public Bitmap thumbnail;
        public int scene;
        public String transaction;
    
        /**
         * The default mini-program type is the release build constant from the SDK.
         */
        public int miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
    
        @Override
        protected int getRequestCode() {
            return 3010;
        }
    }

    /**
     * 可按需构造的微信图片分享请求
     */
    public static class ImageRequest extends PlatformBase.Request {
        /**
         * When true, failures before sending are shown only as a toast and the listener gets no
         * result. When false, they are reported to the listener.
         */
        public boolean showProgress = true;
        public String errorMessage;
        public boolean timeLine = false;
        public String title;

        /** 请求方身份标记， 响应消息中允许用其重新构造事务，使得消息反馈给源请求方 */
        public String responseTransaction;

        /**
         * 3001 is stored in currentAction, so the receiver reports Weixin's reply under this code.
         */
        @Override
        protected int getRequestCode() {
            return 3001;
        }
    }

    /**
     * 可按需构造的微信收藏图片请求
     */
    public static class EmojiRequest extends PlatformBase.Request {
        /**
         * Emoji shares always target a chat session; this class has no timeline field.
         */
        public boolean showProgress = true;
        public String errorMessage;
        public String title;
        /** 请求方身份标记， 响应消息中允许用其重新构造事务，使得消息反馈给源请求方 */
        public String responseTransaction;

        @Override
        protected int getRequestCode() {
            return 3002;
        }
    }

    /**
     * 可按需构造的微信图片请求（指定输出时的格式和质量）
     */
    public static class CompressedImageRequest extends CompressedImageBase {
        /**
         * As in the other request types, showProgress set means availability failures produce only
         * a toast.
         */
        public boolean showProgress = true;
        public String errorMessage;
        //本地图片路径
        public String imagePath;
        /**
         * Private and never assigned, so it stays false and compressed images are always sent to a
         * chat session.
         */
        private boolean timeLine = false;
        public String title;
        /** 请求方身份标记， 响应消息中允许用其重新构造事务，使得消息反馈给源请求方 */
        public String responseTransaction;

        @Override
        protected int getRequestCode() {
            return 3009;
        }
    }

    /**
     * 可按需构造的微信图文请求
     */
    public static class WebpageRequest extends PlatformBase.Request {
        /**
         * showProgress and errorMessage behave as in the other requests.
         */
        public boolean showProgress = true;
        public String errorMessage;
        public boolean timeLine = false;
        public String url;
        /**
         * Defaults to true, so a thumbnail source (filePath or thumbnail) is required unless the
         * caller turns this off.
         */
        public boolean withThumb = true;
        /** 请求时指定预览图 */
        public Bitmap thumbnail;
        public String description;

        @Override
        protected int getRequestCode() {
            return 3003;
        }
    }

    /** 关注微信公众号请求 */
    public static class FollowRequest extends PlatformBase.Request {
        /**
         * With showProgress set, a missing Weixin app produces a toast and no listener result.
         */
        public boolean showProgress = true;
        public String errorMessage;
        /** 用于打开公众号页面的 action */
        public String action;

        @Override
        protected int getRequestCode() {
            return 3004;
        }
    }

    /** 直接发送应用程序数据的请求 */
    public static class AppDataRequest extends PlatformBase.Request {
        /**
         * The file in filePath must exist; title and description must be non-empty or the request
         * is rejected with -1004.
         */
        public boolean showProgress = true;
        public String errorMessage;
        public boolean timeLine = false;
        public String title;
        public String description;

        /**
         * Optional; it is copied into the app data object only when non-empty.
         */
        public String extInfo;

        @Override
        protected int getRequestCode() {
            return 3007;
        }
    }


    /**
     * Holds the fields shared by AuthorizeRequest and LoginRequest for handleBaseAuthorize. Its
     * own code 0 is never dispatched, because handleRequest checks only the two subclasses.
     */
    private static class BaseRequest extends PlatformBase.Request {
        public boolean showProgress = true;
        public String errorMessage;

        @Override
        protected int getRequestCode() {
            return 0;
        }
    }

    /**
     * Code 3005 makes the receiver exchange the returned auth code for an access token.
     */
    public static class AuthorizeRequest extends BaseRequest {
        @Override
        protected int getRequestCode() {
            return 3005;
        }
    }
    
    /**
     * Code 3008 makes the receiver report success as soon as the auth code is saved, without
     * fetching a token.
     */
    public static class LoginRequest extends BaseRequest {

        @Override
        protected int getRequestCode() {
            return 3008;
        }
    }

    /**
     * 用户信息获取请求
     */
    public static class UserInfoOption extends PlatformBase.Request {
        //是否静默获取
        public boolean silent = false;
        //是否显示处理中的对话框
        public boolean showDialog = true;
        //已回调缓存信息后是否继续请求
        public boolean useCache = true;
        //是否先回调缓存信息并检查更新间隔
        public boolean checkExpired = true;

        /**
         * 3006 is the code under which every result of handleUserInfo is reported, including the
         * cached profile.
         */
        @Override
        protected int getRequestCode() {
            return 3006;
        }
    }

    /**
     * Encodes the share target into the transaction string, so the timeline flag survives the
     * round trip through Weixin.
     */
    protected enum Scene {
        WXLINE("line"), WXFRIEND("friend");

        private Scene(final String scheme) {
            this.scheme = scheme;
            // The prefix is the scheme plus an underscore, so WXLINE wraps "abc" as "line_abc" and
            // WXFRIEND wraps it as "friend_abc".
            this.uriPrefix = scheme + "_";
        }

        protected String wrap(final String string) {
            return uriPrefix + string;
        }

        /**
         * Null or empty transactions count as non-timeline. Only a string starting with "line_"
         * returns true, so caller-supplied transactions without the prefix read as session shares.
         */
        protected static boolean isTimeLineScene(final String uri) {
            boolean result = false;
            if (!TextUtils.isEmpty(uri)) {
                SNSLog.debug("isTimeLineScene:" + uri + " " + uri.startsWith(WXLINE.uriPrefix));
                result = uri.startsWith(WXLINE.uriPrefix);
            }
            return result;
        }

        String scheme;
        String uriPrefix;
    }

    /**
     * Weixin replies arrive through WeixinReceiver instead, so there is nothing to do here.
     */
    @Override
    public void onResult(int result) {
        // 无需处理
    }

    /**
     * Weixin does not answer through activity results here; replies come by local broadcast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 无需处理

    }

    @Override
    public void attachActivity(Activity activity) {
        // Unregisters from the previous activity's broadcast manager before super replaces that
        // activity, because getActivity returns the new one afterwards. A failure here is only
        // logged, so attaching still goes on.
        try {
            final Context c = getActivity();
            if (c != null && receiver != null) {
                LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.attachActivity(activity);
        // The action string must match the one used when the reply broadcast is sent, or the
        // receiver never fires.
        final IntentFilter filter = new IntentFilter("com.renvozo.libmtsns.Weixin.MessageFilter");
        // The same receiver instance is reused when switching activities; it is unregistered from
        // the old activity above before being registered on the new one.
        if (receiver == null) {
            receiver = new WeixinReceiver();
        }
        // Registered in this app only, so no other app can send it a result.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    /**
     * Registers the app key with Weixin once at init. Each handler registers again with its own
     * IWXAPI before sending.
     */
    @Override
    protected void onInit(Init req) {
        if (!isAvailable()) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getConfig().getAppKey(), false);
        api.registerApp(getConfig().getAppKey());
    }

    /**
     * Sets currentAction before calling the handler, so a reply that arrives later is reported
     * under this request's code. A request of any other type is ignored and leaves currentAction
     * unchanged. The instanceof order is not significant, because none of these request classes
     * extends another.
     */
    @Override
    protected void handleRequest(@NonNull Request request){
        if (!isAvailable()) {
            return;
        }

        if (request instanceof ImageRequest) {
            currentAction = ((ImageRequest) request).getRequestCode();
            handleImage((ImageRequest) request);
        } else if (request instanceof EmojiRequest) {
            currentAction = ((EmojiRequest) request).getRequestCode();
            handleEmoji((EmojiRequest) request);
        } else if (request instanceof WebpageRequest) {
            currentAction = ((WebpageRequest) request).getRequestCode();
            handleWebpage((WebpageRequest) request);
        } else if (request instanceof FollowRequest) {
            currentAction = ((FollowRequest) request).getRequestCode();
            handleFollow((FollowRequest) request);
        } else if (request instanceof AuthorizeRequest) {
            currentAction = ((AuthorizeRequest) request).getRequestCode();
            handleAuthorize((AuthorizeRequest) request);
        } else if (request instanceof UserInfoOption) {
            currentAction = ((UserInfoOption) request).getRequestCode();
            handleUserInfo((UserInfoOption) request);
        } else if (request instanceof AppDataRequest) {
            currentAction = ((AppDataRequest) request).getRequestCode();
            handleAppData((AppDataRequest) request);
        } else if (request instanceof LoginRequest) {
            currentAction = ((LoginRequest) request).getRequestCode();
            handleLogin((LoginRequest) request);
        } else if (request instanceof CompressedImageRequest) {
            currentAction = ((CompressedImageRequest) request).getRequestCode();
            handleCompressedImage((CompressedImageRequest) request);
        } else if (request instanceof MiniProgramRequest) {
            currentAction = ((MiniProgramRequest) request).getRequestCode();
            handleMiniProgram((MiniProgramRequest) request);
        }
    }

    @Override
    protected ResultMsg getErrorInfo(int code) {
        // Unknown codes keep the generic text and get the numeric code appended. For example,
        // 12345 yields that text followed by "(12345)" under result code 12345.
        int reason = WeixinResourceIds.StringIds.share_error_unknow;
        switch (code) {
            case -1:
                reason = WeixinResourceIds.StringIds.weixin_error_1;
                break;
            case 40001:
                reason = WeixinResourceIds.StringIds.weixin_error_3;
                break;
            case 40002:
                reason = WeixinResourceIds.StringIds.weixin_error_4;
                break;
            case 40003:
                reason = WeixinResourceIds.StringIds.weixin_error_5;
                break;
            // Both codes return -1002, the same result handleUserInfo reports when no token is
            // cached.
            case 42001:
            case 42005:
                return ResultMsg.obtain(getActivity(), -1002);
            case 40013:
                reason = WeixinResourceIds.StringIds.weixin_error_6;
                break;
            case 40029:
                reason = WeixinResourceIds.StringIds.weixin_error_21;
                break;
            case 41001:
                reason = WeixinResourceIds.StringIds.weixin_error_7;
                break;
            case 41002:
                reason = WeixinResourceIds.StringIds.weixin_error_8;
                break;
            case 41003:
                reason = WeixinResourceIds.StringIds.weixin_error_9;
                break;
            case 41004:
                reason = WeixinResourceIds.StringIds.weixin_error_10;
                break;
            case 41005:
                reason = WeixinResourceIds.StringIds.weixin_error_11;
                break;
            case 41006:
                reason = WeixinResourceIds.StringIds.weixin_error_12;
                break;
            case 43001:
                reason = WeixinResourceIds.StringIds.weixin_error_15;
                break;
            case 43002:
                reason = WeixinResourceIds.StringIds.weixin_error_16;
                break;
            case 43003:
                reason = WeixinResourceIds.StringIds.weixin_error_17;
                break;
            case 48001:
                reason = WeixinResourceIds.StringIds.weixin_error_18;
                break;
            case 50001:
                reason = WeixinResourceIds.StringIds.weixin_error_19;
                break;
            case 50002:
                reason = WeixinResourceIds.StringIds.weixin_error_20;
                break;

            // Code 0 means no error and is returned as the framework success result.
            case 0:
                return ResultMsg.obtain(getActivity(), 0);
            default:
                break;
        }

        String message = getActivity().getString(reason);
        if(reason == WeixinResourceIds.StringIds.share_error_unknow){
            message += "(" + code + ")";
        }
        // For mapped codes, the Weixin code itself is kept as the result code and only the message
        // is localized.
        final ResultMsg error = new ResultMsg(code, message);
        return error;
    }

    /**
     * 登录授权成功后发送结果
     */
    private void sendLoginResult() {
        // Called from the receiver once the auth code is saved; the saved code is the only data
        // produced for login.
        notifyResult(3008, ResultMsg.obtain(getActivity(), 0));
    }

    /**
     * 关闭页面后释放引用
     */
    @Override
    public void onDestroy() {
        // Unregisters the receiver from the current activity's broadcast manager. Clearing the
        // field makes the next attachActivity create a new receiver. If unregistering throws, the
        // field keeps the old receiver.
        final Context c = getActivity();
        if (c != null && receiver != null) {
            try{
                LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver);
                receiver = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Always true: Weixin availability is checked per request instead.
     */
    @Override
    public boolean isSupported() {
        return true;
    }


}
