/*
 * Runs a push-notification SDK's background work through a singleton that exists only after an
 * application context is set. The singleton owns one HandlerThread named pushkit.work, and public
 * methods pack their arguments into numbered Messages. handleMessage then dispatches each message
 * to PushApi, the token cache, the alias handler or the light-push handler on that thread. Token
 * reporting goes from notifyTokenInfo, which reads PushConfigStore's combine mode and its stored
 * and pending tokens, through checkPostToken and the per-channel tokenInfos map, to message 3,
 * which uploads one token or combines two. switchChannel chooses a main channel and an optional
 * second channel, turns off the other channels and starts the chosen ones. The lazily built
 * helpers all share the work handler and the changeListener.
 */
package com.renvozo.pushkit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;
import android.util.SparseArray;

import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * As the Handler.Callback of workHandler, every message sent to that handler ends up in
 * handleMessage on the pushkit.work thread, so the cases there never run concurrently with each
 * other.
 */
public class PushManager implements Handler.Callback {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile PushManager instance;
    /**
     * Must be set before the first getInstance call, and it must be the Application object,
     * because the constructor casts it to Application to register lifecycle callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Context appContext;
    static boolean initialized = false;
    /**
     * Built once by getWorkHandler from the constructor; requestInit, checkPostToken,
     * tryRequestToken and the other senders use the field directly and rely on that construction
     * having happened.
     */
    private volatile Handler workHandler;

    private InnerReceiver connectivityReceiver;

    private TokenCache tokenCache;

    private PushChannelProxy channelManager;

    /**
     * Keyed by push channel id, this holds the last token per channel that checkPostToken accepted
     * in this process; it is only read or changed inside the synchronized updateTokenCache and
     * clearTokenCache.
     */
    private SparseArray<TokenInfo> tokenInfos = new SparseArray<>();

    /**
     * Set by tryRequestToken and cleared only by onTokenRequestDone, so tryRequestToken starts at
     * most one strategy request until the previous one is reported done.
     */
    private boolean requestingToken = false;
    //标记启动初始化时是否已进行过请求
    private boolean launchPending = true;
    /**
     * Consulted only by isValidKey.
     */
    private RecentMessageFilter deviceInfo = new RecentMessageFilter();
    /**
     * Shared by NotifyHandler and LightPusher, so a result from either goes through the same three
     * steps.
     */
    private ResultCallback changeListener = new ResultCallback() {

        @Override
        public void onResult(int result) {
            // A result of 2 also empties the light-push cache; every result, including 2, is then
            // passed to the notify handler and saved as the no-wake setting.
            if (result == 2) {
                getChannelHandler().clearLightPush();
            }
            getNotifyHandler().handleResult(result);
            PushConfigStore.getInstance().setNoWake(result);
        }
    };
    private NotifyHandler notifyHandler;
    private LightPusher channelHandler;
    private PackageStore packageStore;
    private WakeManager wakeManager;

    /**
     * Registers lifecycle callbacks, builds the channel proxy and starts the work thread, then
     * schedules message 17 for 2000 ms later so the light-push cache is restored off the caller's
     * thread.
     */
    private PushManager(Context context) {
        PushManager.appContext = context;
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
        channelManager = new PushChannelProxy();
        // Calling getWorkHandler here, rather than reading the field, is what creates the thread
        // before any other method can send to it.
        getWorkHandler().sendEmptyMessageDelayed(17, 2000);
    }

    /**
     * Construction happens at most once; later calls return the same instance even if appContext
     * has since been reassigned by init.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    // This precondition is checked only on the first creation; the message names
                    // the static initializer that is expected to set appContext.
                    if (appContext == null) {
                        throw new AndroidRuntimeException(
                                "Must call MeituPush.initContextAndSmallIcon(context, int) when Application.onCreate() first.");
                    }
                    instance = new PushManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the context and forces construction. A second call replaces appContext but keeps the
     * existing instance, whose constructor already registered callbacks on the first context.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new AndroidRuntimeException("applicationContext is null");
        }
        PushManager.appContext = context;
        getInstance();
    }

    /**
     * 判断token是否需要上报
     *
     * @param mainToken 主通道tokenInfo
     * @param comToken  融合通道tokenInfo
     */
    private void checkPostToken(TokenInfo mainToken, TokenInfo comToken) {
        // Both updates are computed before they are combined, so each channel's cache entry is
        // refreshed even when the first one already differs.
        boolean changeMain = updateTokenCache(mainToken);
        boolean changeCom = updateTokenCache(comToken);
        boolean isDiff = changeMain || changeCom;

        PushHelper.getLogger()
                .info("checkPostToken task isDiff=" + isDiff + " main=" + changeMain + " manu=" + changeCom);

        // Worked case: a changed main token with comToken null gives changeMain true and changeCom
        // false, so the Pair (main, null) is posted as message 3 and case 3 uploads the main token
        // alone.
        if (isDiff) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = new Pair<>(mainToken, comToken);
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Stores 1 or 0 and triggers a token re-report only when setShowNewNotification returns true.
     */
    public static void updateDebugMode(boolean debug) {
        if (PushConfigStore.getInstance().setShowNewNotification(debug ? 1 : 0)) {
            PushManager.getInstance().notifyNeedUploadToken();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 更新tokenCache，返回变化情况
     *
     * @param token 需要更新的token
     * @return 返回變化情況
     */
    private synchronized boolean updateTokenCache(TokenInfo token) {
        boolean isDiff = false;
        if (token != null) {
            // Entries are keyed by channel id, so a newer token from the same channel overwrites
            // the old entry only when TokenInfo.isDiff reports a change; a null token leaves the
            // map untouched and returns false.
            int id = token.pushChannel.getPushChannelId();
            TokenInfo prev = tokenInfos.get(id);
            isDiff = TokenInfo.isDiff(prev, token);
            if (isDiff) {
                tokenInfos.put(id, token);
            }
        }
        return isDiff;
    }

    /**
     * Turns off every channel in the fixed list except the ids passed in. Single-channel callers
     * pass the NONE id as comId, so only mainId stays on.
     */
    public void disableOtherChannels(int mainId, int comId) {
        int[] arrChannelId = new int[]{
                PushChannel.GE_TUI.getPushChannelId(),
                PushChannel.XIAO_MI.getPushChannelId(),
                PushChannel.FCM.getPushChannelId(),
                PushChannel.MT_PUSH.getPushChannelId(),
                PushChannel.HUA_WEI.getPushChannelId(),
                PushChannel.MEI_ZU.getPushChannelId(),
                PushChannel.OPPO.getPushChannelId(),
                PushChannel.VIVO.getPushChannelId(),
        };

        for (int i = 0; i < arrChannelId.length; i++) {
            // Skips any listed channel whose id equals the NONE id, so NONE is never looked up or
            // turned off.
            if (arrChannelId[i] == PushChannel.NONE.getPushChannelId()) {
                continue;
            }
            if (arrChannelId[i] == mainId || arrChannelId[i] == comId) {
                continue;
            }
            Class cls = null;
            if (channelManager != null) {
                cls = channelManager.getChannelClass(arrChannelId[i]);
            }
            // A channel the proxy has no class for is skipped silently.
            if (cls != null) {
                PushChannelProxy.turnOffPushChannel(cls);
            }
        }
    }

    /**
     * The debug flag travels as arg1 (1 or 0) and the options and channels as a Pair, so case 1
     * can unpack them and run initInternal on the work thread.
     */
    public void requestInit(InitOptions options, boolean debug, PushChannel[] pushChannel) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = debug ? 1 : 0;
        msg.obj = new Pair<>(options, pushChannel);
        workHandler.sendMessage(msg);
    }

    /**
     * Reports are dropped while no token exists, and also for a null pushInfo or one whose id is
     * the string "0".
     */
    public void notifyMsgReceived(PushInfo pushInfo) {
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            PushHelper.getLogger().warn("notifyMsgReceived deviceToken is null");
        } else if (pushInfo != null && !("0".equals(pushInfo.id))) {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = pushInfo;

            workHandler.sendMessage(msg);
        }
    }

    /**
     * The PushInfo and channel are passed to case 5 unchanged, including null values.
     */
    public void requestMsgClicked(PushInfo pushJsonObject, PushChannel channel) {
        final TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            PushHelper.getLogger().warn("requestMsgClicked deviceToken is null");
        } else {
            Pair<PushInfo, PushChannel> data = new Pair<>(pushJsonObject, channel);
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = data;

            workHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing without network. When the combine mode is -1, it returns before the token is
     * added to the pending tokens. Otherwise the token is stored as pending first, and then either
     * the single or the combined comparison decides whether checkPostToken runs.
     */
    public void notifyTokenInfo(@Nullable TokenInfo token) {
        if (PushHelper.isNetworkConnected(appContext)) {
            int combine = MeituPush.isCombine();
            if (combine == -1) {
                return;
            }

            PushConfigStore.getInstance().addPendingToken(token);

            // In single mode, a manufacturer token can move the store into combined mode. This
            // happens when the stored MT_PUSH token, or failing that the pending MT_PUSH token,
            // passes the PushChannel check below.
            if (combine == 0) {
                if (PushChannel.isManufactor(token)) {
                    TokenInfo mtTokenInfo = PushConfigStore.getInstance().getTokenInfo(PushChannel.MT_PUSH);
                    if (mtTokenInfo == null) {
                        mtTokenInfo = PushConfigStore.getInstance().getPendingToken(PushChannel.MT_PUSH
                                .getPushChannelId());
                    }
                    if (PushChannel.isMeitu(mtTokenInfo)) {
                        // Records the manufacturer channel as the combine channel and switches the
                        // local combine value to 1, so this same call continues down the combined
                        // branch.
                        PushConfigStore.getInstance().setCombineChannel(token.pushChannel.getPushChannelId());
                        PushHelper.getLogger().info(
                                "switch single meitu to combine. notify is manu.");
                        //切换为combine模式
                        combine = 1;
                    }
                }
            }

            //是否强制重传。
            boolean isReuploadFlag = PushConfigStore.getInstance().isReuploadFlag();

            if (combine == 1) {

                // Compares the stored MT_PUSH token with the pending MT_PUSH token, and the stored
                // combine token with the pending token of the recorded combine channel.
                TokenInfo tmpTokenInfo = PushConfigStore.getInstance().getTokenInfo(PushChannel.MT_PUSH);
                TokenInfo reqTokenInfo = PushConfigStore.getInstance().getCombineTokenInfo();

                TokenInfo curMainTokenInfo = PushConfigStore.getInstance().getPendingToken(PushChannel.MT_PUSH
                        .getPushChannelId());
                TokenInfo curManuTokenInfo = PushConfigStore.getInstance().getPendingToken(PushConfigStore
                        .getInstance()
                        .getCombineChannel());

                // 已缓存 token 和当前通道 token 是否有变化
                boolean diffMain = TokenInfo.isDiff(tmpTokenInfo, curMainTokenInfo);
                boolean diffManu = TokenInfo.isDiff(reqTokenInfo, curManuTokenInfo);

                // When a pending token does not differ from the stored one, the stored instance is
                // used in its place for the upload.
                if (!diffMain) {
                    curMainTokenInfo = tmpTokenInfo;
                }

                if (!diffManu) {
                    curManuTokenInfo = reqTokenInfo;
                }

                // The action is built from the PUSH_KIT_APP_ID meta-data and the intent is aimed
                // at InnerReceiver. Request code 0 with FLAG_UPDATE_CURRENT yields the same
                // PendingIntent on every call, so cancelAlarm here cancels an alarm scheduled by
                // an earlier call.
                final String actionForTimeout = "action.token.timeout." + PushHelper.getMetaDataString(appContext,
                        "PUSH_KIT_APP_ID");

                Intent intent = new Intent(actionForTimeout);
                intent.setClassName(appContext, InnerReceiver.class.getName());
                intent.setPackage(appContext.getPackageName());
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent
                        .FLAG_UPDATE_CURRENT);


                // While either token is still missing, the timeout broadcast is scheduled 15000 ms
                // ahead and nothing is posted; a later call that has both tokens cancels it.
                if (curManuTokenInfo == null || curMainTokenInfo == null) {
                    PushHelper.scheduleAlarm(appContext, pendingIntent, 15000);
                    PushHelper.getLogger().warn("setAlarmForTimeout, return");
                } else if (!PushChannel.isManufactor(curManuTokenInfo)) {
                    PushHelper.getLogger().warn("notifyTokenInfo return. reqTokenInfoManu is NOT manu. " +
                            curManuTokenInfo);
                } else {
                    PushHelper.cancelAlarm(appContext, pendingIntent);
                    PushHelper.getLogger().info("cancelAlarmForTimeout");

                    boolean isDiff = diffMain || diffManu;
                    PushHelper.getLogger().info("notifyTokenInfo combine, isReupload=" + isReuploadFlag +
                            " isDiff=" + isDiff + " diffMain=" + diffMain + " diffManu=" + diffManu + " isLaunchBind=" +
                            launchPending);

                    // Posts when either token changed, when a re-upload is forced, or when this is
                    // the first report since launch. checkPostToken still compares against the
                    // in-memory tokenInfos, so the same tokens already posted in this process
                    // produce no message 3 even then.
                    if (isDiff || isReuploadFlag || launchPending) {
                        checkPostToken(curMainTokenInfo, curManuTokenInfo);
                    }
                }
            } else if (combine == 0) {
                // Single mode compares the passed token with the current stored token; an
                // unchanged token is replaced by the stored instance.
                TokenInfo tmpTokenInfo = PushConfigStore.getInstance().getCurrentTokenInfo();
                boolean isDiff = TokenInfo.isDiff(tmpTokenInfo, token);
                if (!isDiff) {
                    token = tmpTokenInfo;
                }
                PushHelper.getLogger().info("notifyTokenInfo single, isReupload=" + isReuploadFlag +
                        " isDiff=" + isDiff + " isLaunchBind=" + launchPending);
                if (isDiff || isReuploadFlag || launchPending) {
                    checkPostToken(token, null);
                }
            }
        }
    }

    /**
     * Accepts one channel as the main channel, or exactly two where one is MT_PUSH. For example,
     * [X, MT_PUSH] gives main MT_PUSH and second X. [MT_PUSH, MT_PUSH] leaves the second channel
     * null and returns. Two non-MT_PUSH channels leave main null and return. More than two also
     * returns.
     */
    public void switchChannel(PushChannel[] arrChannel) {
        PushChannel mainChannel = null;
        PushChannel comChannel = null;
        if (arrChannel == null || arrChannel.length == 0) {
            PushHelper.getLogger().warn("No PushChannel to switch");
            return;
        }

        // A single element becomes the main channel whatever its type; it does not need to be
        // MT_PUSH.
        if (arrChannel.length == 1) {
            mainChannel = arrChannel[0];

        } else if (arrChannel.length == 2) {
            for (int i = 0; i < arrChannel.length; i++) {
                PushChannel channel = arrChannel[i];
                if (null == channel) {
                    PushHelper.getLogger().warn("channel is null.continue.i=" + i);
                    continue;
                }

                if (channel.getPushChannelId() == PushChannel.MT_PUSH.getPushChannelId()) {
                    mainChannel = channel;
                } else {
                    comChannel = channel;
                }
            }
            if (mainChannel == null) {
                PushHelper.getLogger().warn("arrChannel.length=2 but no MT_PUSH,return.");
                return;
            }
            if (comChannel == null) {
                PushHelper.getLogger().warn("arrChannel.length=2 but both are MT_PUSH,return.");
                return;
            }

        } else { // 长度大于2
            PushHelper.getLogger().warn("PushChannel.length > 2, return.");
            return;
        }

        PushChannel[] selectedChannel;
        if (comChannel != null) {
            PushHelper.getLogger().info("switch combine, channel[" + comChannel.name() + ",MT_PUSH]");
            selectedChannel = new PushChannel[]{mainChannel, comChannel};
        } else {
            // The previous channel is read only for the log line.
            TokenInfo tmpTokenInfo = MeituPush.getTokenInfo();
            PushChannel oldChannel = PushChannel.NONE;
            if (tmpTokenInfo != null) {
                oldChannel = tmpTokenInfo.pushChannel;
            }

            selectedChannel = new PushChannel[]{mainChannel};
            PushHelper.getLogger().info("switch single, switch channel from " + oldChannel + " to channel " +
                    mainChannel);
        }
        // The NONE id stands in for the absent second channel, so disableOtherChannels keeps only
        // the main channel on.
        int comChannelId = comChannel == null ? PushChannel.NONE
                .getPushChannelId() : comChannel.getPushChannelId();
        disableOtherChannels(mainChannel.getPushChannelId(), comChannelId);
        // Besides the receiver, this call initializes and turns on the selected channels.
        registerNetworkReceiver(selectedChannel);

    }

    /**
     * Returns true for a null or empty key without touching deviceInfo; otherwise it returns
     * deviceInfo.addIfNew(k). Synchronized, so concurrent checks of the same key are serialized.
     */
    public synchronized boolean isValidKey(String k) {
        return TextUtils.isEmpty(k) || deviceInfo.addIfNew(k);
    }

    /**
     * Normally runs on the work thread through message 1. It returns early when the app id
     * meta-data is empty. Any Throwable is rethrown only when the test flag is set and is
     * otherwise logged, so init failures do not reach the caller.
     */
    public void initInternal(InitOptions initOptions, boolean debug, PushChannel[] arrSupportedChannels) {
        try {

            String meituPushId = PushHelper.getPushKitAppId(appContext);
            if (TextUtils.isEmpty(meituPushId)) {
                PushHelper.getLogger().warn("PushkitAppId is null");
                return;
            }
            if (appContext != null) {

                // A change of debug mode forces the next token report to be uploaded even when the
                // tokens themselves are unchanged.
                if (debug != PushConfigStore.getInstance().isDebug()) {
                    PushConfigStore.getInstance().setReuploadFlag(true);
                }

                PushConfigStore.getInstance().setDebug(debug);

                // Options that are empty, or a uid of 0, leave the stored values as they were;
                // only the log switch and the HTTP-signature flag are always written.
                if (initOptions != null) {
                    if (initOptions.getShowLog()) {
                        com.renvozo.library.optimus.log.LogManager.setLogger(PushHelper.getLogger());
                    } else {
                        com.renvozo.library.optimus.log.LogManager.clearLogger(PushHelper.getLogger());
                    }

                    PushConfigStore.getInstance().setShowLog(initOptions.getShowLog());
                    if (!TextUtils.isEmpty(initOptions.getFlavor())) {
                        PushConfigStore.getInstance().setFlavor(initOptions.getFlavor());
                    }
                    if (!TextUtils.isEmpty(initOptions.getCountry())) {
                        PushConfigStore.getInstance().setCountry(initOptions.getCountry());
                    }
                    if (initOptions.getUid() != 0) {
                        PushConfigStore.getInstance().setUidLong(initOptions.getUid());
                    }

                    String imei = initOptions.getImei();
                    if (!TextUtils.isEmpty(imei)) {
                        PushConfigStore.getInstance().setImei(imei);
                    }

                    String gid = initOptions.getGID();
                    if (!TextUtils.isEmpty(gid)) {
                        PushConfigStore.getInstance().setGid(gid);
                    }
                    if (!TextUtils.isEmpty(initOptions.getAppLang())) {
                        PushConfigStore.getInstance().setAppLang(initOptions.getAppLang());
                    }
                    PushConfigStore.getInstance().setUseHttpSig(initOptions.isUseHttpSig());
                }

                // Stored as JSON text; for example, two channels with ids 3 and 7 are stored as
                // "[3,7]".
                JSONArray jsonArray = new JSONArray();
                for (PushChannel channel : arrSupportedChannels) {
                    jsonArray.put(channel.getPushChannelId());
                }

                String arrayChannel = jsonArray.toString();
                PushConfigStore.getInstance().setChannelArray(arrayChannel);
                PushHelper.getLogger().info("Client Channel Array:" + arrayChannel + " SDK=" +
                        "2.2.7" + (debug ? "(debug) " : " ") +
                        appContext.getPackageName() + "=" + android.os.Process.myPid());

                PushConfigStore.getInstance().setVersion(PushHelper.getAppVersionName(appContext));
                PushConfigStore.getInstance().setOsVersion(PushHelper.getSdkVersion());

                // Message 4 asks the server for the strategy once configuration is stored.
                workHandler.sendEmptyMessage(4);
            }
        } catch (Throwable e) {
            if (MeituPush.isOpenTest) {
                throw e;
            } else {
                PushHelper.getLogger().logThrowable("MeituPush init failed", e);
            }
        }
    }

    /**
     * Also initializes and turns on the given channels; a failure there is logged and does not
     * stop the receiver registration below.
     */
    public void registerNetworkReceiver(PushChannel[] arrSupportedChannels) {

        try {
            if (channelManager != null) {
                channelManager.initChannels(arrSupportedChannels);
                channelManager.turnOnChannels(arrSupportedChannels);
            }

        } catch (Exception e) {
            PushHelper.getLogger().error(e);
        }

        // The receiver is registered only on API 24 and later, and only once, because the field is
        // set before the posted registration runs and a second call sees it as non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectivityReceiver == null) {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // From API 26, the same filter also listens for package additions and removals with
            // the package scheme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
            }
            connectivityReceiver = new InnerReceiver();
            // Registration is posted to the main looper, so it happens after this method returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    appContext.registerReceiver(connectivityReceiver, filter);
                    PushHelper.getLogger().info("pushkit register CONNECTIVITY_ACTION " +
                            Build.VERSION.SDK_INT);
                }
            });
        }
    }

    /**
     * Creates the pushkit.work thread once under the class lock, with this object as the callback
     * for every message.
     */
    public Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (PushManager.class) {
                if (workHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("pushkit.work");
                    handlerThread.start();
                    workHandler = new Handler(handlerThread.getLooper(), this);
                }
            }
        }
        return workHandler;
    }

    /**
     * Turns off the given channels, then unregisters the receiver if one was registered. Clearing
     * the field lets a later registerNetworkReceiver add it again.
     */
    public void unregisterNetworkReceiver(PushChannel[] arrSupportedChannels) {
        try {
            if (channelManager != null) {
                channelManager.turnOffChannels(arrSupportedChannels);
            }
        } catch (Exception e) {
            PushHelper.getLogger().error(e);
        }

        if (connectivityReceiver != null) {
            appContext.unregisterReceiver(connectivityReceiver);
            PushHelper.getLogger().info("pushkit unregister CONNECTIVITY_ACTION");
            connectivityReceiver = null;
        }
    }


    /**
     * 检查点融合token请求/上报超时
     */
    public void checkTokenTimeout() {
        // Acts only in combined mode. It prefers the stored MT_PUSH token and falls back to the
        // pending one.
        int combine = MeituPush.isCombine();
        if (combine != 1) {
            PushHelper.getLogger().warn("checkTokenTimeout return. combine=" + combine);
            return;
        }

        TokenInfo mtTokenInfo = PushConfigStore.getInstance().getTokenInfo(PushChannel.MT_PUSH);
        if (mtTokenInfo == null) {
            mtTokenInfo = PushConfigStore.getInstance().getPendingToken(PushChannel.MT_PUSH.getPushChannelId());
        }
        TokenInfo comTokenInfo = PushConfigStore.getInstance().getCombineTokenInfo();

        // When both tokens exist, nothing changes. When only the combine token is missing and the
        // main token really is MT_PUSH, the store is set to single-channel MT_PUSH and the token
        // is reported again through notifyTokenInfo.
        if (mtTokenInfo == null || comTokenInfo == null) {
            if (mtTokenInfo == null || mtTokenInfo.pushChannel == null) {
                PushHelper.getLogger().warn("checkTokenTimeout return. mtTokenInfo null.");
                return;
            }
            //只判断主通道，是MT_PUSH的情况下有效。
            if (mtTokenInfo.pushChannel.getPushChannelId() != PushChannel.MT_PUSH.getPushChannelId()) {
                PushHelper.getLogger().warn("checkTokenTimeout return. not mtTokenInfo, " + mtTokenInfo.pushChannel
                        .getPushChannelId());
                return;
            }
            //是MT_PUSH推送通道 且 融合token或上报出现异常，则切换为单通道推送
            PushHelper.getLogger().info("checkTokenTimeout, setCombine false, switch to single");
            PushConfigStore.getInstance().setSingleChannel(PushChannel.MT_PUSH.getPushChannelId());
            notifyTokenInfo(mtTokenInfo);
        } else {
            PushHelper.getLogger().warn("checkTokenTimeout return. token main and manu ok.");
        }
    }


    /**
     * 有网络时，上报token。
     */
    public void notifyNeedUploadToken() {
        // Refreshes the stored language before reporting. Passing null makes notifyTokenInfo rely
        // on the tokens already stored or pending.
        if (!PushConfigStore.getInstance().hasValidToken()) {
            PushHelper.getLogger().warn("notifyNeedUploadToken return. isTokenReady false");
            return;
        }
        PushConfigStore.getInstance().setLang(PushApi.getLanguage(appContext));
        notifyTokenInfo(null);
    }

    /**
     * Failures are logged as warnings and never thrown to the caller.
     */
    public void clearNotification() {
        try {
            if (channelManager != null) {
                channelManager.clearChannelNotification();
            }
        } catch (Exception e) {
            PushHelper.getLogger().warn("clear notification failed" + e.getMessage());
        }
    }

    /**
     * Sends the strategy request only when the combine mode is -1, no re-upload is pending and no
     * earlier request is still open; it returns true exactly when message 4 was sent.
     */
    public boolean tryRequestToken() {
        if (PushConfigStore.getInstance().getCombine() == -1 &&
                !PushConfigStore.getInstance().isReuploadPending() &&
                !requestingToken) {
            requestingToken = true;
            workHandler.sendEmptyMessage(4);
            return true;
        }
        return false;
    }

    /**
     * Afterwards, updateTokenCache finds no previous entry for any channel.
     */
    public synchronized void clearTokenCache() {
        tokenInfos.clear();
    }

    /**
     * Each case casts msg.obj to the type its sender packed. Any Throwable is logged so one bad
     * message cannot stop the work thread, and returning true marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1: {
                    Pair<InitOptions, PushChannel[]> pair = (Pair<InitOptions, PushChannel[]>) msg.obj;
                    InitOptions initOptions = pair.first;
                    PushChannel[] arrSupportedChannels = pair.second;
                    initInternal(initOptions, msg.arg1 == 1, arrSupportedChannels);
                    break;
                }

                // arg1 carries a boolean as 1 or 0, and obj carries the list of keys to report.
                case 2: {
                    List arrKeys = (List) msg.obj;
                    PushApi.uploadBeenWakeStats(msg.arg1 == 1, arrKeys);
                    break;
                }

                case 4: {
                    PushApi.requestStrategy();
                    break;
                }

                case 5: {
                    PushHelper.applyShowLogSwitch(appContext);
                    Pair<PushInfo, PushChannel> pair = (Pair<PushInfo, PushChannel>) msg.obj;
                    PushInfo pushInfo = pair.first;
                    PushChannel pushChannel = pair.second;
                    PushApi.reportMsgClicked(pushInfo, pushChannel);
                    break;
                }
                case 6: {
                    PushInfo pushInfo = (PushInfo) msg.obj;
                    PushApi.reportMsgReceived(pushInfo);
                    break;
                }
                case 7: {
                    getNotifyHandler().bindAlias();
                    break;
                }
                case 8: {
                    getNotifyHandler().unbindAlias();
                    break;
                }

                case 9: {
                    PushApi.bindAliases();
                    break;
                }
                case 10: {
                    PushApi.unbindAliases();
                    break;
                }
                // Both tokens present means the tokens are combined; only the main token means a
                // single upload; a null main token posts nothing.
                case 3: {
                    Pair<TokenInfo, TokenInfo> param = (Pair<TokenInfo, TokenInfo>) msg.obj;
                    TokenInfo mainToken = param.first;
                    TokenInfo comToken = param.second;
                    if (mainToken != null && comToken != null) {
                        PushApi.combineToken(mainToken, comToken);
                    } else if (mainToken != null) {
                        PushApi.uploadToken(mainToken);
                    }
                    break;
                }
                case 11: {
                    Pair pair = (Pair) msg.obj;
                    getChannelHandler().addLightPush(pair);
                    break;
                }
                // Sent by the constructor 2000 ms after startup.
                case 17: {
                    getChannelHandler().restoreLightPushCache();
                    break;
                }
                // arg1 carries the attempt count handed to showLightPush.
                case 12: {
                    String lightKey = msg.obj.toString();
                    int attempt = msg.arg1;
                    getChannelHandler().showLightPush(lightKey, attempt);
                    break;
                }
                case 13: {
                    Map lightPush = (Map) msg.obj;
                    getTokenCache().postLightPush(lightPush);
                    break;
                }
                case 14: {
                    String pushId = msg.obj.toString();
                    boolean isShow = msg.arg1 == 1;
                    getTokenCache().postShowPush(isShow, pushId);

                    break;
                }
                case 15: {
                    List warnedTokens = (List) msg.obj;
                    getTokenCache().onTokenWarned(warnedTokens);
                    break;
                }
                case 16: {
                    // Unboxing a null obj would throw here, and the catch below would log it.
                    boolean isBringBack = (boolean) msg.obj;
                    getChannelHandler().handleBringBack(isBringBack);
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable e) {
            PushHelper.getLogger().logThrowable("all handleMessage catch throwable", e);
        }
        return true;
    }

    /**
     * Runs PushApi.bindAliases on the work thread.
     */
    public void sendFlushNine() {
        workHandler.sendEmptyMessage(9);
    }

    /**
     * Runs PushApi.unbindAliases on the work thread.
     */
    public void sendFlushTen() {
        workHandler.sendEmptyMessage(10);
    }

    /**
     * After this, notifyTokenInfo posts only for changed tokens or a forced re-upload.
     */
    public void onLaunchFinished() {
        this.launchPending = false;
    }

    /**
     * The token upload answered or failed: a later tryRequestToken may send the strategy request
     * again.
     */
    public void onTokenRequestDone() {
        requestingToken = false;
    }

    /**
     * The server holds the token: the first report after launch is done.
     */
    public void onTokenBound() {
        onLaunchFinished();
    }

    /**
     * Either starts a strategy request or, when that is not allowed, re-reports the current token;
     * it then flushes both alias queues and the token cache.
     */
    public void onAppStart() {
        if (!tryRequestToken()) {
            notifyNeedUploadToken();
        }
        sendFlushNine();
        sendFlushTen();
        getTokenCache().flush();
    }

    /**
     * Lazy getters like this one are not synchronized; each helper is built once around the shared
     * work handler.
     */
    public TokenCache getTokenCache() {
        if (tokenCache == null) {
            tokenCache = new TokenCache(getWorkHandler());
        }
        return tokenCache;
    }

    /**
     * NotifyHandler and LightPusher receive the same changeListener, so their results go through
     * the same handling.
     */
    public NotifyHandler getNotifyHandler() {
        if (notifyHandler == null) {
            notifyHandler = new NotifyHandler(getWorkHandler(), changeListener);
        }
        return notifyHandler;
    }

    public PackageStore getPackageStore() {
        if (packageStore == null) {
            packageStore = new PackageStore();
        }
        return packageStore;
    }

    public WakeManager getWakeManager() {
        if (wakeManager == null) {
            wakeManager = new WakeManager(getWorkHandler());
        }
        return wakeManager;
    }

    public LightPusher getChannelHandler() {
        if (channelHandler == null) {
            channelHandler = new LightPusher(getWorkHandler(), changeListener);
        }
        return channelHandler;
    }
}
