/*
 * Base BroadcastReceiver that turns the SDK's internal broadcasts into callbacks. onReceive
 * requires the SDK to be initialised with a small icon, lazily initialises PushManager from an
 * Application context, and drops everything while the combine mode is -1. It then reads a command
 * code and a channel id from the extras and looks up which channel owns the stored or pending
 * token. From there, payloads become onPush, onClickedPush or a light push, tokens become
 * onReceiveToken, and upload and bind results reach optional callbacks whose defaults do nothing.
 * Subclasses must implement onPush, onClickedPush and onReceiveToken.
 */
package com.renvozo.pushkit.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PushApi;
import com.renvozo.pushkit.PushConfigStore;
import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.PushManager;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

/**
 * 推送客户端接收消息的处理类
 *
 */
public abstract class MeituPushReceiver extends BroadcastReceiver {
    /**
     * 透传消息点击
     * 
     * @param context
     * @param pushinfo
     * @param pushChannel
     */
    protected abstract void onClickedPush(Context context, PushInfo pushinfo, PushChannel pushChannel);

    /**
     * payload不是PushKit格式时的回调
     * 
     */
    public void onEmptyPush() {

    }

    /**
     * 透传消息
     * 
     * @param context
     * @param PushInfo
     * @param PushChannel
     */
    protected abstract void onPush(Context context, PushInfo PushInfo, PushChannel PushChannel);

    /**
     * Callbacks are invoked synchronously inside onReceive, so subclasses run on the receiver's
     * thread and within its time limit.
     */
    @Override
    public void onReceive(Context applicationContext, Intent intent) {
        // The incoming context is replaced by its application context, so every callback receives
        // the application context rather than the caller's.
        applicationContext = applicationContext.getApplicationContext();
        if (MeituPush.smallIcon == 0) {
            PushHelper.getLogger().error("MeituPushReceiver return, smallIcon=0");
            return;
        }
        // Lazy init covers a broadcast delivered before PushManager has a context; it only
        // succeeds when the context is an Application.
        if (PushManager.getContext() == null && applicationContext instanceof Application) {
            PushManager.init(applicationContext);
        }

        if (PushManager.getContext() == null) {
            PushHelper.getLogger().error("MeituPushReceiver return, initContext failed.");
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        int combine = MeituPush.isCombine();
        // -1 disables dispatch completely, whatever the command.
        if (combine == -1) {
            return;
        }

        int cmdCode = bundle.getInt("key_action");
        int pushCid = bundle.getInt("key_channel");
        PushChannel pushChannel = PushChannel.getPushChannel(pushCid);
        PushHelper.getLogger().info("Dispatch cmd=" + cmdCode + " channel=" + pushChannel.name() + " combine=" + combine);
        if (pushChannel == PushChannel.NONE) {
            return;
        }

        PushChannel curPushChannel = PushChannel.NONE;
        // The channel that owns the saved token, or the pending one when none is saved, is taken
        // as the current channel. With neither, it stays NONE, so every unclicked payload is
        // dropped below.
        TokenInfo tokenInfo = PushConfigStore.getInstance().loadTokenInfo(pushCid);
        if (tokenInfo == null) {
            tokenInfo = PushConfigStore.getInstance().getPendingToken(pushCid);
            PushHelper.getLogger().info("receiver get pending tokenInfo");
        }
        if (tokenInfo != null) {
            curPushChannel = tokenInfo.pushChannel;
        }

        String token = "";
        switch (cmdCode) {
        case 10000: {
            // payload
            String payload = bundle.getString("key_payload");
            boolean clicked = bundle.getBoolean("key_clicked", false);
            boolean arrivalStat = bundle.getBoolean("key_arrivalStatistic", true);
            PushHelper.getLogger().info("payload from:" + pushChannel + " curPushChannel=" + curPushChannel + " clicked=" + clicked + " arrivalStat=" + arrivalStat + " payload="
                    + payload);
            // Example: with MT_PUSH as the current channel, an unclicked payload from HUA_WEI is
            // dropped, while the same payload marked clicked goes on.
            if (!clicked && curPushChannel != pushChannel) {
                // 未点击的push只处理当前push通道的
                return;
            }

            PushInfo pushInfo = PushApi.parsePushInfo(payload);
            // A payload that does not parse as the PushKit schema reaches only onEmptyPush.
            if (pushInfo == null) {
                PushHelper.getLogger().error("GET_PAYLOAD is not PushKit Schema");
                onEmptyPush();// add empty push cb.
                return;
            }

            // Ids rejected by isValidKey are dropped before arrival reporting or any callback.
            if (!PushManager.getInstance().isValidKey(pushInfo.id)) {
                PushHelper.getLogger().error("push.id=" + pushInfo.id + " is Duplicate");
                return;
            }

            PushHelper.getLogger().info("GET_PAYLOAD push.id=" + pushInfo.id);
            // Arrival is reported only for unclicked pushes with a non-empty id, and arrivalStat
            // defaults to true when the extra is absent.
            if (!clicked && arrivalStat && !TextUtils.isEmpty(pushInfo.id)) {
                PushManager.getInstance().notifyMsgReceived(pushInfo);
            }
            PushHelper.getLogger().info("MeituPushReceiver channel=" + pushCid + " clicked=" + clicked + " push.id=" + pushInfo.id);

            // Light pushes go to the channel handler and never reach onPush or onClickedPush,
            // clicked or not.
            if (pushInfo.isLightPush()) {
                PushManager.getInstance().getChannelHandler().requestSendLightPush(pushInfo, pushChannel);
            } else if (clicked) {
                onClickedPush(applicationContext, pushInfo, pushChannel);
            } else {
                onPush(applicationContext, pushInfo, pushChannel);
            }
        }
            break;
        case 10001: {
            // token
            token = bundle.getString("key_token");
            PushHelper.getLogger().info("getToken from " + pushChannel + " combine=" + combine + " curPushChannel=" + curPushChannel + " token=" + token);
            // An empty token skips both PushManager and the callback.
            if (!TextUtils.isEmpty(token)) {
                TokenInfo tokenInfo1 = new TokenInfo(pushChannel, token);
                PushManager.getInstance().notifyTokenInfo(tokenInfo1);
                // Combine mode is read again after notifyTokenInfo rather than reusing the earlier
                // value. Mode 1 reports only the MT_PUSH token to the app, mode 0 reports every
                // channel's token, and any other value reports none.
                int combine2 = MeituPush.isCombine();
                if (combine2 == 1) {
                    // 合并模式,只回调MT_PUSH的token
                    if (pushChannel.getPushChannelId() == PushChannel.MT_PUSH.getPushChannelId()) {
                        onReceiveToken(applicationContext, token, pushChannel);
                    }
                } else if (combine2 == 0) {
                    // 非合并模式
                    onReceiveToken(applicationContext, token, pushChannel);
                }
            }
        }
            break;
        case 10002: {
            // token上传结果
            token = bundle.getString("key_token");
            // A missing result extra defaults to false, so a malformed broadcast reads as a failed
            // upload.
            boolean result = bundle.getBoolean("key_result", false);
            String msg = bundle.getString("key_msg");
            String appLang = bundle.getString("key_app_lang");
            String country = bundle.getString("key_country");
            onTokenUpload(new TokenInfo(pushChannel, token), result, appLang, country, msg);
        }
            break;
        case 10003: {
            // 合并token上传结果
            token = bundle.getString("key_token");
            boolean result = bundle.getBoolean("key_result", false);
            String msg = bundle.getString("key_msg");
            TokenInfo mtPushTokenInfo = new TokenInfo(pushChannel, token);

            String manuToken = bundle.getString("key_token_manu");
            // A missing manufacturer channel id reads as 0 and is mapped by
            // PushChannel.getPushChannel like any other id.
            int manuChannelId = bundle.getInt("key_channel_manu");
            PushChannel manuChannel = PushChannel.getPushChannel(manuChannelId);
            TokenInfo huaWeiTokenInfo = new TokenInfo(manuChannel, manuToken);
            onTokenCombine(mtPushTokenInfo, huaWeiTokenInfo, result, bundle.getString("key_app_lang"), bundle.getString("key_country"), msg);
        }
            break;
        case 10100: {
            // 绑定结果
            String strToken = bundle.getString("key_token");
            boolean bindResult = bundle.getBoolean("key_result", false);
            String imei = bundle.getString("key_imei");
            String gid = bundle.getString("key_gid");
            long uid = bundle.getLong("key_uid", 0);

            String msg2 = bundle.getString("key_msg");
            TokenInfo tokenInfo1 = new TokenInfo(pushChannel, strToken);
            // Each identifier present fires its own callback, so one broadcast can trigger up to
            // three bind callbacks with the same token and result; a uid of 0 counts as absent.
            if (!TextUtils.isEmpty(imei)) {
                onBindIMEI(tokenInfo1, imei, bindResult, msg2);
            }
            if (!TextUtils.isEmpty(gid)) {
                onBindGID(tokenInfo1, gid, bindResult, msg2);
            }

            if (uid != 0) {
                onBindUID(tokenInfo1, uid, bindResult, msg2);
            }
        }
            break;
        case 10101: {
            // 解绑结果
            String strToken = bundle.getString("key_token");
            boolean bindResult = bundle.getBoolean("key_result", false);
            String imei = bundle.getString("key_imei");
            String gid = bundle.getString("key_gid");
            long uid = bundle.getLong("key_uid", 0);
            String msg2 = bundle.getString("key_msg");

            TokenInfo tokenInfo1 = new TokenInfo(pushChannel, strToken);
            // Same rule as the bind branch: only identifiers present in the extras get a callback.
            if (!TextUtils.isEmpty(imei)) {
                onUnbindIMEI(tokenInfo1, imei, bindResult, msg2);
            }

            if (!TextUtils.isEmpty(gid)) {
                onUnbindGID(tokenInfo1, gid, bindResult, msg2);
            }

            if (uid != 0) {
                onUnbindUID(tokenInfo1, uid, bindResult, msg2);
            }
        }
            break;
        // Unknown command codes are ignored.
        default:
            break;
        }
    }

    /**
     * 当接收到token
     * 
     * @param context
     * @param token
     * @param channel
     */
    protected abstract void onReceiveToken(Context context, String token, PushChannel channel);

    /**
     * 综合回调函数。
     */
    public void onTokenCombine(TokenInfo mtPushTokenInfo, TokenInfo manuTokenInfo, boolean result, String appLang, String country, String msg) {

    }

    /**
     * Token上传结果回调
     * 
     * @param tokenInfo
     *            token信息
     */
    public void onTokenUpload(TokenInfo tokenInfo, boolean result, String appLang, String country, String msg) {

    }

    /**
     * 绑定回调
     */
    public void onBindGID(TokenInfo tokenInfo, String gid, boolean result, String msg) {

    }

    /**
     * Called only for bind results that carry a non-empty key_imei; the default does nothing.
     */
    public void onBindIMEI(TokenInfo tokenInfo, String imei, boolean result, String msg) {

    }

    /**
     * Called only when the reported uid is non-zero; the default does nothing.
     */
    public void onBindUID(TokenInfo tokenInfo, long uid, boolean result, String msg) {

    }

    /**
     * 解绑回调
     */
    public void onUnbindGID(TokenInfo tokenInfo, String gid, boolean result, String msg) {

    }

    /**
     * 解绑回调
     */
    public void onUnbindIMEI(TokenInfo tokenInfo, String imei, boolean result, String msg) {

    }

    /**
     * 解绑回调
     */
    public void onUnbindUID(TokenInfo tokenInfo, long uid, boolean result, String msg) {

    }

}
