/*
 * Client side of a bound upload service: static calls queue upload requests, bind the service
 * once, and talk to it through Messenger messages whose what code selects the operation. Shared
 * state (the messenger, the bean registry, the clear records) is guarded by lock. Until
 * onServiceConnected sets the messenger, requests wait in the registry and are sent from there;
 * onServiceDisconnected fails whatever is left. Replies arrive in ServiceReplyHandler, which finds
 * the bean through buildBean and the registry, updates its state and forwards the event to the
 * bean's callback. init supplies the default upload key that startUpload falls back to.
 */
package com.renvozo.mtuploader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UploadClient {
    /**
     * Supplies the APM logger used by reportApmInfo; it stays null until init.
     */
    private static AbstractUploadConfig factory;
    /**
     * Guards messenger, uploadRegistry, clearRecords and the registration handshake; every
     * registry read and write in this class happens while holding it.
     */
    private static final Object lock = new Object();
    private static final UploadBeanStateManager uploadRegistry = new UploadBeanStateManager();
    /**
     * Set as replyTo on every outgoing message; its handler runs on the main looper, so every
     * callback triggered by a service reply runs on the main thread.
     */
    private static final Messenger replyMessenger = new Messenger(new ServiceReplyHandler(Looper.getMainLooper()));
    /**
     * Null while unbound; it is set in onServiceConnected and cleared in onServiceDisconnected, so
     * every send checks it first.
     */
    private static Messenger messenger = null;
    /**
     * Handed to the service once in the registration message, and cleared only after that send
     * succeeds.
     */
    private static final ArrayList<MtUploadBean> clearRecords = new ArrayList<>();
    private static volatile boolean needsFlush = false;
    private static volatile String defaultUploadKey = null;
    private static volatile boolean keyCodeEnabled = false;
    private static GlobalConfig globalConfig = new GlobalConfig.ConfigHolder().getConfig();
    private static UploadKeyInfo clientIdProvider = new UploadKeyInfo.Builder("main").build();
    private static volatile int pendingCount = 0;
    /**
     * True from bindService until a connection callback fires, so repeated startUpload calls bind
     * only once.
     */
    private static volatile boolean serviceStarting = false;
    private static ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MtLogger.debug("MtUpload", "onServiceConnected");
            synchronized (lock) {
                messenger = new Messenger(service);
                try {
                    // Message 1 registers this client with the default upload key, the client id,
                    // the optional keyCode flag and any clear records.
                    Message msg = Message.obtain(null, 1);
                    msg.replyTo = replyMessenger;
                    Bundle data = new Bundle();
                    data.putString("message", defaultUploadKey);
                    putClientId(data);
                    // keyCodeEnabled is read only here, so enabling it after the service has
                    // connected takes effect on the next connection.
                    if (keyCodeEnabled) {
                        data.putInt("keyCode", 1);
                    }
                    if (!clearRecords.isEmpty()) {
                        data.putParcelableArrayList("clearRecord", clearRecords);
                    }
                    msg.setData(data);
                    messenger.send(msg);
                    if (!clearRecords.isEmpty()) {
                        clearRecords.clear();
                    }
                    if (pendingCount > 0) {
                        sendPendingCount();
                    }
                    if (needsFlush) {
                        sendFlushNotice();
                    }
                    HashMap<MtUploadBean, MtUploadBean> pendingUpload = uploadRegistry.getPendingBeans();
                    MtLogger.debug("MtUpload", "mPendingUpload size:" + pendingUpload.size());
                    Iterator<Map.Entry<MtUploadBean, MtUploadBean>> iterator = pendingUpload.entrySet().iterator();
                    // Queued uploads are drained now that the messenger exists; each entry leaves
                    // the pending map before doUpload re-checks the bean's state and, at state 0,
                    // sends message 4.
                    while (iterator.hasNext()) {
                        MtUploadBean bean = iterator.next().getValue();
                        iterator.remove();
                        doUpload(bean);
                    }
                } catch (RemoteException e) {
                    // A failed registration send also skips the pending count, the flush notice
                    // and the queued uploads, which stay in the registry, and clearRecords stays
                    // filled.
                    e.printStackTrace();
                }
                // Reset even when the send failed; messenger is already set, so later startUpload
                // calls go straight to doUpload.
                serviceStarting = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            List<MtUploadBean> needNotifyFailed;
            synchronized (lock) {
                messenger = null;
                serviceStarting = false;
                MtLogger.debug("MtUpload", "onServiceDisconnected threadName:"
                        + Thread.currentThread().getName());
                //通知上传失败
                needNotifyFailed = collectFailedUploads();
                // The beans to fail are collected before the registry is emptied. Their callbacks
                // run after leaving the synchronized block; the early return also releases the
                // lock.
                clearPendingUploads();
                if (needNotifyFailed.isEmpty()) {
                    MtLogger.debug("MtUpload", "needNotifyFailed is empty");
                    return;
                }
            }
            for (MtUploadBean needNotify : needNotifyFailed) {
                if (needNotify == null) {
                    continue;
                }
                UploadCallback callback = needNotify.getCallback();
                if (callback != null) {
                    // Every collected bean that has a callback gets -20001, whether it was still
                    // queued or had already been sent.
                    callback.onUploadFailed(needNotify.getId(), -20001, "upload server was disconnected!");
                }
            }
        }
    };


    @Deprecated
    public static void enableKeyCode() {
        keyCodeEnabled = true;
    }

    @Deprecated
    public static void setGlobalConfig(@NonNull GlobalConfig globalConfig) {
        // The config is always stored for the next bindService intent, and is pushed to a
        // connected service as message 9.
        synchronized (lock) {
            UploadClient.globalConfig = globalConfig;
            if (messenger != null) {
                try {
                    Message msg = Message.obtain(null, 9);
                    msg.replyTo = replyMessenger;
                    Bundle extra = new Bundle();
                    extra.putSerializable("apply_global_params", UploadClient.globalConfig);
                    msg.setData(extra);
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void init(AbstractUploadConfig factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory is null, init error!");
        }
        UploadClient.factory = factory;

        // Settings are applied in this order: default key, keyCode flag, logger state, global
        // config, client id provider. setLoggerEnabled and setGlobalConfig also push their values
        // if a service is already bound.
        setDefaultUploadKey(UploadClient.factory.getChannel());
        // A persistent factory only ever turns keyCode on; a false value leaves an earlier
        // enableKeyCode in place.
        if (UploadClient.factory.isPersistent()) {
            enableKeyCode();
        }
        setLoggerEnabled(UploadClient.factory.isLoggerEnabled());
        setGlobalConfig(UploadClient.factory.createGlobalConfig());
        setClientIdProvider(UploadClient.factory.getDefaultConfig());
    }

    /**
     * 上传请求
     *
     * @param bean 上传的数据
     */
    public static void startUpload(@NonNull MtUploadBean bean) {
        MtLogger.debug("MtUpload", "startUpload");
        // Without a callback the request is dropped with only a log line, since every failure path
        // reports through the callback.
        if (bean.getCallback() == null) {
            MtLogger.debug("MtUpload", "MtUploadCallback is null");
            return;
        }

        if (TextUtils.isEmpty(bean.getFile())) {
            // This failure and the -20002 below pass a null id, because prepareBean has not yet
            // filled in the id.
            bean.getCallback().onUploadFailed(null, -20002, "file path is null");
            return;
        }

        //检查uploadKey是否设置
        if (TextUtils.isEmpty(bean.getUploadKey())) {
            MtLogger.debug("MtUpload", "Use the global default upload key");
            // With neither a bean key nor a default key, the request fails here and never reaches
            // the service.
            if (!TextUtils.isEmpty(defaultUploadKey)) {
                bean.setUploadKey(defaultUploadKey);
            } else {
                bean.getCallback().onUploadFailed(null, -20002, "default uploadKey is null");
                return;
            }
        }

        // Sets the client id and, when the id is empty, uses the file path instead. For example, a
        // bean with file /sdcard/a.jpg and no id gets id /sdcard/a.jpg, which replies and
        // stopUpload then match against.
        prepareBean(bean);
        synchronized (lock) {
            if (messenger == null) {
                MtLogger.debug("MtUpload", "mMessenger is null mStartingServer:"
                        + serviceStarting);
                // While unbound, a bean that is already pending is refused with -101 rather than
                // being queued twice; binding still starts if it has not already.
                if (!uploadRegistry.isPending(bean)) {
                    MtLogger.debug("MtUpload", "add pending upload");
                    uploadRegistry.addPendingUpload(bean);
                } else {
                    MtLogger.debug("MtUpload", "upload is in cache");
                    UploadCallback callback = bean.getCallback();
                    if (callback != null) {
                        callback.onUploadFailed(bean.getId(), -101, "file " + bean.getId() + " is already uploading");
                    }
                }

                if (!serviceStarting) {
                    serviceStarting = true;
                    // The bind intent carries the current global config and logger flag, so the
                    // service starts with them.
                    Intent it = new Intent(BaseApplication.getApplication(), MtUploadService.class);
                    it.putExtra("apply_global_params", globalConfig);
                    it.putExtra("logger_enable", MtLogger.isEnabled());
                    BaseApplication.getApplication().bindService(it, mConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                MtLogger.debug("MtUpload", "do upload");
                doUpload(bean);
            }
        }
    }


    @Deprecated
    public static void setClientIdProvider(@NonNull UploadKeyInfo provider) {
        clientIdProvider = provider;
    }

    @Deprecated
    public static void setDefaultUploadKey(String defaultUploadKey) {
        UploadClient.defaultUploadKey = defaultUploadKey;
    }

    public static void stopUpload(String uploadKey, String uploadId) {
        MtLogger.debug("MtUpload", "stopUpload");
        synchronized (lock) {
            MtUploadBean bean = buildBean(uploadKey, uploadId);
            // State 1 fails the callback with -2 at once and hands the bean to
            // addCancelUploadBean. State 2 removes the bean from the pending queue and fails it
            // with -2. Any other state changes nothing locally.
            int state = uploadRegistry.getBeanState(bean);
            MtLogger.debug("MtUpload", "state: " + state);
            switch (state) {
                case 1:
                    MtUploadBean uploading = uploadRegistry.getUploadingBean(bean);
                    if (uploading != null && uploading.getCallback() != null) {
                        uploading.getCallback().onUploadFailed(uploading.getId(), -2, "user cancel upload");
                    }
                    uploadRegistry.addCancelUploadBean(uploading);
                    break;
                case 2:
                    MtUploadBean pending = uploadRegistry.removePendingUploadIgnoreState(bean);
                    if (pending != null && pending.getCallback() != null) {
                        pending.getCallback().onUploadFailed(pending.getId(), -2, "user cancel upload");
                    }
                    break;
                default:
                    break;
            }

            // Stop message 5 is sent whenever the client is bound and both values are given, even
            // if nothing was found locally. An empty key only affects the local lookup, where
            // buildBean substitutes the default key.
            if (messenger != null && !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(uploadKey)) {
                sendStopUploadById(uploadKey, uploadId);
            }
        }
    }

    @Deprecated
    public static void setLoggerEnabled(boolean enableLogger) {
        synchronized (lock) {
            // Applied locally at once and, when bound, sent to the service as message 10.
            MtLogger.setEnabled(enableLogger);
            if (messenger != null) {
                try {
                    Message msg = Message.obtain(null, 10);
                    msg.replyTo = replyMessenger;
                    Bundle extra = new Bundle();
                    extra.putBoolean("logger_enable", enableLogger);
                    msg.setData(extra);
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void putClientId(Bundle data) {
        data.putString("uploadClientId", getClientId());
    }

    /**
     * Callers pass the upload id as key and the upload key as bucket; nothing is logged until init
     * has set a factory that has a logger.
     */
    private static void reportApmInfo(String apmuploadinfo, String key, String bucket) {
        if (factory != null && factory.getLogger() != null) {
            factory.getLogger().log(apmuploadinfo, key, bucket);
        }
    }

    /**
     * Maps service replies to callbacks. 102 start, 103 progress and 106 retry look the bean up
     * without removing it; 101 request failure, 104 success and 105 failure end the upload through
     * handleUploadEnd and then report APM info. A reply whose bean is not found gets no callback.
     */
    private static class ServiceReplyHandler extends Handler {
        public ServiceReplyHandler() {
        }

        public ServiceReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MtLogger.debug("MtUpload", "msg:" + msg.what);
            switch (msg.what) {
                case 101: {
                    Bundle completeExtra = msg.getData();
                    String completeUploadKey = completeExtra.getString("uploadKey");
                    String completeUploadId = completeExtra.getString("uploadId");
                    // Bundle.getInt yields 0 when keyCode is missing; the same holds for the
                    // progress and failure codes below.
                    int code = completeExtra.getInt("keyCode");
                    String message = null;
                    if (completeExtra.containsKey("message")) {
                        message = completeExtra.getString("message");
                    }
                    MtUploadBean bean = handleUploadEnd(completeUploadKey, completeUploadId);
                    if (bean != null) {
                        bean.getCallback().onRequestFailed(completeUploadId, code, message);
                        String encryption = completeExtra.getString("apmuploadinfo");
                        reportApmInfo(encryption, completeUploadId, completeUploadKey);
                    }
                    break;
                }
                case 102: {
                    Bundle startExtra = msg.getData();
                    String startUploadKey = startExtra.getString("uploadKey");
                    String startUpload = startExtra.getString("uploadId");
                    MtUploadBean bean = takeUploadBean(startUploadKey, startUpload);
                    if (bean != null) {
                        bean.getCallback().onUploadStart(startUpload);
                    }
                    break;
                }
                case 106: {
                    Bundle failExtra = msg.getData();
                    String failUploadKey = failExtra.getString("uploadKey");
                    String failUploadId = failExtra.getString("uploadId");
                    int failCode = failExtra.getInt("keyCode");
                    MtUploadBean bean = takeUploadBean(failUploadKey, failUploadId);
                    if (bean != null) {
                        bean.getCallback().onUploadRetry(failUploadId, failCode);
                    }
                    break;
                }
                case 103: {
                    Bundle progressExtra = msg.getData();
                    String progressUploadKey = progressExtra.getString("uploadKey");
                    String progressUploadId = progressExtra.getString("uploadId");
                    int percent = progressExtra.getInt("progress");
                    MtUploadBean bean = takeUploadBean(progressUploadKey, progressUploadId);
                    if (bean != null) {
                        bean.getCallback().onUploadProgress(progressUploadId, percent);
                    }
                    break;
                }
                case 104: {
                    Bundle completeSuccessExtra = msg.getData();
                    String resultUploadId = completeSuccessExtra.getString("uploadId");
                    String message = completeSuccessExtra.getString("message");
                    String resultUploadKey = completeSuccessExtra.getString("uploadKey");
                    MtUploadBean bean = handleUploadEnd(resultUploadKey, resultUploadId);
                    if (bean != null) {
                        bean.getCallback().onUploadSuccess(resultUploadId, message);
                        String encryption = completeSuccessExtra.getString("apmuploadinfo");
                        reportApmInfo(encryption, resultUploadId, resultUploadKey);
                    }
                    break;
                }
                case 105: {
                    Bundle completeFailExtra = msg.getData();
                    String resultUploadId = completeFailExtra.getString("uploadId");
                    int code = completeFailExtra.getInt("keyCode");
                    String message = completeFailExtra.getString("message");
                    String errorUploadKey = completeFailExtra.getString("uploadKey");
                    MtUploadBean bean = handleUploadEnd(errorUploadKey, resultUploadId);
                    if (bean != null) {
                        bean.getCallback().onUploadFailed(resultUploadId, code, message);
                        String encryption = completeFailExtra.getString("apmuploadinfo");
                        reportApmInfo(encryption, resultUploadId, errorUploadKey);
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Runs on submitted beans and on lookup beans from buildBean, so both get the same key
     * fallback, client id and id fallback; the key stays empty when no default is set.
     */
    private static void prepareBean(MtUploadBean bean) {
        if (TextUtils.isEmpty(bean.getUploadKey())) {
            MtLogger.debug("MtUpload", "Use the global default upload key");
            bean.setUploadKey(defaultUploadKey);
        }
        bean.setClientId(getClientId());
        if (TextUtils.isEmpty(bean.getId())) {
            String file = bean.getFile();
            MtLogger.debug("MtUpload", "id is empty, set file id:" + file);
            bean.setId(file);
        }
    }

    /**
     * Removes a finished upload by state: 1 removes the bean and returns it for its callback, 2
     * removes the bean and sends it again through doUpload, 3 removes it silently, and 0 does
     * nothing. Only state 1 gives a non-null result.
     */
    private static MtUploadBean handleUploadEnd(String completeUploadKey, String completeUploadId) {
        MtLogger.debug("MtUpload", "onUploadEndThroughFile");
        MtUploadBean needRemoveBean = buildBean(completeUploadKey, completeUploadId);
        MtUploadBean removedBean = null;
        synchronized (lock) {
            int state = uploadRegistry.getBeanState(needRemoveBean);
            MtLogger.debug("MtUpload", "upload state " + state);
            switch (state) {
                case 0:
                    break;
                case 1:
                    removedBean = uploadRegistry.removeBeanByState(needRemoveBean, state);
                    break;
                case 2:
                    MtUploadBean canceled = uploadRegistry.removeBeanByState(needRemoveBean, state);
                    if (canceled == null) {
                        MtLogger.error("MtUpload", "get state but update error!");
                        break;
                    }
                    doUpload(canceled);
                    break;
                case 3:
                    uploadRegistry.removeBeanByState(needRemoveBean, 3);
                    break;
                default:
                    break;
            }
            return removedBean;
        }
    }

    /**
     * Every caller holds lock. State 0 registers the bean as uploading and sends it, 1 and 2 fail
     * it with -101, and 3 queues it as pending without sending anything.
     */
    private static void doUpload(MtUploadBean uploadBean) {
        int state = uploadRegistry.getBeanState(uploadBean);
        MtLogger.debug("MtUpload", "doUpload state " + state);
        boolean error = false;
        switch (state) {
            case 0:
                uploadRegistry.addUploadingBean(uploadBean);
                break;
            case 1:
                error = true;
                break;
            case 2:
                error = true;
                break;
            case 3:
                uploadRegistry.addPendingUpload(uploadBean);
                return;
            default:
                break;
        }
        if (error) {
            //文件正在上传中
            uploadBean.getCallback().onUploadFailed(uploadBean.getId(), -101, "file " + uploadBean.getId() + " is already uploading");
        } else {
            sendDoUpload(uploadBean);
        }
    }

    /**
     * Builds a lookup bean the way startUpload prepares real beans; for example, stopUpload(null,
     * "a") looks up id a under the default key.
     */
    private static MtUploadBean buildBean(String uploadKey, String uploadId) {
        MtUploadBean bean = new MtUploadBean();
        if (TextUtils.isEmpty(uploadKey)) {
            bean.setUploadKey(defaultUploadKey);
        } else {
            bean.setUploadKey(uploadKey);
        }
        bean.setId(uploadId);
        prepareBean(bean);
        return bean;
    }

    /**
     * Message 4 carries the whole bean; if send throws, the bean stays registered as uploading and
     * only the exception is logged.
     */
    private static void sendDoUpload(MtUploadBean bean) {
        if (messenger != null) {
            try {
                MtLogger.debug("MtUpload", "send doUpload Message " + bean.getFile());
                Message msg = Message.obtain(null, 4);
                msg.replyTo = replyMessenger;
                Bundle extra = new Bundle();
                extra.putParcelable("uploadBean", bean);
                msg.setData(extra);
                messenger.send(msg);
            } catch (RemoteException e) {
                MtLogger.logException("MtUpload", e);
            }
        }
    }

    /**
     * Lookup for in-progress events; it leaves the registry unchanged and returns null for
     * canceling or unregistered beans.
     */
    private static MtUploadBean takeUploadBean(String failUploadKey, String failUploadId) {
        MtUploadBean needQuery = buildBean(failUploadKey, failUploadId);
        synchronized (lock) {
            if (uploadRegistry.isCanceling(needQuery)) {
                return null;
            }
            return uploadRegistry.getUploadingBean(needQuery);
        }
    }

    private static void sendStopUpload(MtUploadBean bean) {
        MtLogger.debug("MtUpload", "sendStopUpload:" + bean.getId());
        if (messenger != null) {
            try {
                Message msg = Message.obtain(null, 5);
                msg.replyTo = replyMessenger;
                Bundle extra = new Bundle();
                extra.putParcelable("uploadBean", bean);
                msg.setData(extra);
                messenger.send(msg);
            } catch (RemoteException e) {
                MtLogger.logException("MtUpload", e);
            }
        }
    }

    private static void sendStopUploadById(String uploadKey, String uploadId) {
        MtUploadBean bean = buildBean(uploadKey, uploadId);
        sendStopUpload(bean);
    }

    /**
     * Reads the provider current at call time, so beans prepared before init carry the key of the
     * provider built at class load.
     */
    private static String getClientId() {
        return clientIdProvider.getKey();
    }

    private static void sendFlushNotice() {
        if (messenger != null) {
            try {
                Message msg = Message.obtain(null, 8);
                msg.replyTo = replyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendPendingCount() {
        if (messenger != null) {
            try {
                // The count is passed in both arg1 and arg2.
                Message msg = Message.obtain(null, 3, pendingCount, pendingCount);
                msg.replyTo = replyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All pending beans are included. Uploading beans are included unless canceling, since
     * stopUpload already gave those their -2 callback.
     */
    private static List<MtUploadBean> collectFailedUploads() {
        LinkedList<MtUploadBean> list = new LinkedList<>();
        HashMap<MtUploadBean, MtUploadBean> pendingRegistry = uploadRegistry.getPendingBeans();
        if (!pendingRegistry.isEmpty()) {
            for (Map.Entry<MtUploadBean, MtUploadBean> entry : pendingRegistry.entrySet()) {
                MtLogger.debug("MtUpload", "mPendingUpload is not empty");
                list.add(entry.getValue());
            }
        }
        HashMap<MtUploadBean, MtUploadBean> uploadingRegistry = uploadRegistry.getUploadingBeans();
        if (!uploadingRegistry.isEmpty()) {
            MtLogger.debug("MtUpload", "mUploadingList is not empty");
            for (Map.Entry<MtUploadBean, MtUploadBean> entry : uploadingRegistry.entrySet()) {
                MtUploadBean bean = entry.getValue();
                if (!uploadRegistry.isCanceling(bean)) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    private static void clearPendingUploads() {
        uploadRegistry.clearAll();
    }
}
