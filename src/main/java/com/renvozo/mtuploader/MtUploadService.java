/*
 * Runs as a bound Android service that takes upload requests from client processes over a
 * Messenger and reports back to them by reply codes 101 to 106. MessageHandler dispatches each
 * incoming message by its what code: clients register and unregister, set the retry count,
 * enqueue, cancel or configure uploads. An enqueued bean is recorded under its client id, then
 * executeUpload attaches a callback and fetches a token on TaskExecutor if the bean has none.
 * performUpload then picks the Qiniu or mtyun uploader from the token's order list. The callback
 * turns uploader events into replies and, on failure, chooses between a token refresh, a retry on
 * the same or the next provider, or a final error.
 */
package com.renvozo.mtuploader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.mtuploader.statistic.StatisticUploadBean;
import com.renvozo.mtuploader.statistic.StatisticUploadUtil;
import com.renvozo.mtuploader.error.ErrorCodeConverter;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.client.ClientManager;
import com.renvozo.mtuploader.log.MtLogger;
import com.renvozo.mtuploader.util.TaskExecutor;

import java.io.File;
import java.util.List;

public class MtUploadService extends Service {

    /**
     * Binder handed to clients in onBind; every client message is handled by MessageHandler on the
     * looper of the thread that constructs the service.
     */
    private final Messenger serviceMessenger = new Messenger(new MessageHandler());
    /**
     * Maps client ids to their reply Messenger and to the uploads they own; every reply is routed
     * through the Messenger looked up here by the bean's client id.
     */
    private final ClientManager clientRegistry = new ClientManager();
    /**
     * Uploader last chosen by initUploader; it is shared across all uploads, and performUpload
     * reads it for statistics right after setting it.
     */
    private MtUploader uploader;
    /**
     * Retry budget set by message 3; it is also the fail count above which getCurrentType switches
     * to the second provider in the order list.
     */
    private int retryCount = 0 ;
    /**
     * Turned on by message 8, and no message turns it off; it raises the retry limit from
     * retryCount to max(1, backupCount * retryCount).
     */
    private boolean enableBackupUpload = false ;
    private final int concurrency = 1;
    /**
     * Static, so every instance of the service shares one config; it is replaced as a whole when a
     * bundle carries a new one.
     */
    private static GlobalConfig globalConfig = new GlobalConfig.ConfigHolder().getConfig();

    @NonNull
    static GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * Keeps the current config when the bundle holds none, but still re-reads the logger flag; a
     * null bundle, such as an intent without extras, changes nothing.
     */
    private void loadGlobalConfig(Bundle bundle) {
        if(bundle != null) {
            GlobalConfig receiveConfig = (GlobalConfig) bundle.getSerializable("apply_global_params");
            if(receiveConfig != null) {
                globalConfig = receiveConfig;
            }
            setLoggerEnabled(bundle);
        }
    }

    /**
     * Handles codes 1 to 6 and 8 to 10; any other code, 7 included, falls through to the default
     * Handler.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            MtLogger.log("MtUploadService", "msg:" + msg.what);
            switch (msg.what) {
                case 1: // 注册 client
                    Messenger clientMessenger = msg.replyTo;
                    String clientId;
                    Bundle data = msg.getData();
                    // 防止bundle中解析ParcelableArrayList的异常
                    data.setClassLoader(getClass().getClassLoader());
                    // Only the presence of keyCode matters here: its value is never read, and the
                    // key just triggers clearing the stored tokens.
                    if(data.containsKey("keyCode")) {
                        TokenRequester.clearTokens(true);
                    }
                    // Uploads listed under clearRecord go to UploadUtils.retryAll before the
                    // client is registered.
                    if (data.containsKey("clearRecord")) {
                        UploadUtils.retryAll(data.getParcelableArrayList("clearRecord"));
                    }
                    // 清除一次过期的record
                    RecorderManager.clearRecorders(true);
                    // The reply Messenger comes from msg.replyTo, and every later callback for
                    // this client id is sent through it.
                    clientId = data.getString("uploadClientId");
                    clientRegistry.registerClient(clientId, clientMessenger);
                    break;
                case 2: // 注销 client
                    MtLogger.log("MtUploadService", "FROM_CLIENT_MSG_UNREGISTER_CLIENT");
                    // The client's remaining uploads are passed to UploadUtils.addAllPending, the
                    // same marking cancelUpload applies to a single bean, before the client entry
                    // is removed.
                    clientId = msg.getData().getString("uploadClientId");
                    List<MtUploadBean> uploads = clientRegistry.getUploadBeans(clientId);
                    stopUploads(uploads);
                    clientRegistry.removeClient(clientId);
                    MtLogger.log("MtUploadService", "unregister clientId:" + clientId);
                    break;
                case 3: // 设置重试次数
                    // arg1 is taken as is. Example: with 0, retryable errors are not retried while
                    // backup is off, but with backup on the limit becomes max(1, backupCount * 0)
                    // = 1.
                    retryCount = msg.arg1 ;
                    MtLogger.log("MtUploadService" , "get retry count "+ retryCount);
                    break;
                case 4: // 新的上传
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(getClass().getClassLoader());
                    // The class loader was set just above so that the Parcelable bean can be
                    // rebuilt from the bundle.
                    MtUploadBean uploadBean = bundle.getParcelable("uploadBean");
                    String uploadClientId = uploadBean.getClientId();
                    MtLogger.log("MtUploadService", "FROM_CLIENT_MSG_NEW_UPLOAD uploadId " + uploadBean.getFile() + " clientId:" + uploadClientId);

                    // 处理统计上报相关字段
                    StatisticUploadBean statisticUploadBean = new StatisticUploadBean();
                    // Statistics start before any token request: file size, start time, and the
                    // upload key as tokenApp.
                    statisticUploadBean.setFileSize(StatisticUploadUtil.getFileSize(new File(uploadBean.getFile())));
                    statisticUploadBean.setStartTime(System.currentTimeMillis());
                    statisticUploadBean.setTokenApp(uploadBean.getUploadKey());
                    uploadBean.setStatisticUploadBean(statisticUploadBean);
                    enqueueUpload(uploadBean);
                    break;
                case 5: // 取消上传
                    bundle = msg.getData();
                    bundle.setClassLoader(getClass().getClassLoader());
                    uploadBean = bundle.getParcelable("uploadBean");
                    cancelUpload(uploadBean);
                    break;
                case 6:
                    bundle = msg.getData();
                    bundle.setClassLoader(getClass().getClassLoader());
                    uploadBean = bundle.getParcelable("uploadBean");
                    // Code 6 sends the bean to UploadUtils.uploadToAllZones directly, bypassing
                    // the retry and callback setup of enqueueUpload.
                    UploadUtils.uploadToAllZones(uploadBean);
                    break;

                case 8: // 开启备用上传
                    enableBackupUpload  = true ;
                    break ;
                case 9: // 设置全局配置
                    // The same loader used at bind time, so a client can swap the global config
                    // after binding.
                    loadGlobalConfig(msg.getData());
                    break;
                case 10: // 设置日志开关
                    Bundle bundleLogger = msg.getData();
                    if(bundleLogger != null) {
                        setLoggerEnabled(bundleLogger);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Falls back to the current logger state when logger_enable is absent, so such bundles leave
     * logging unchanged.
     */
    private void setLoggerEnabled(@NonNull Bundle bundle) {
        MtLogger.setEnabled(bundle.getBoolean("logger_enable", MtLogger.isEnabled()));
    }

    /**
     * Reply 101, sent from onError: the ids, the failure code, statistics JSON and a message only
     * when non-empty; the upload record is removed even when no messenger is found or the send
     * throws.
     */
    private void sendFailCallback(MtUploadBean uploadBean, int failCode, String message) {
        Messenger dstMessenger = getClientMessenger(uploadBean);
        if (dstMessenger != null) {
            try {
                Message outMessage = Message.obtain(null, 101);
                Bundle bundle = new Bundle();
                fillUploadIds(bundle, uploadBean);
                bundle.putInt("keyCode", failCode);
                bundle.putString("apmuploadinfo", StatisticUploadUtil.toStatisticJson(uploadBean));
                if (!TextUtils.isEmpty(message)) {
                    bundle.putString("message", message);
                }
                outMessage.setData(bundle);
                dstMessenger.send(outMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        removeUploadRecord(uploadBean);
    }

    private void removeUploadRecord(MtUploadBean uploadBean) {
        clientRegistry.removeUploadBean(uploadBean.getClientId(), uploadBean);
    }

    private void addUploadRecord(MtUploadBean uploadBean) {
        clientRegistry.addUploadBean(uploadBean.getClientId(), uploadBean);
    }

    /**
     * Records the chunk size and the chosen token item's URL in the statistics; it takes the
     * uploader that performUpload reads from the shared field just set by initUploader.
     */
    private void fillUploadStatistics(MtUploader uploader,MtTokenItem currentTokenItem, MtUploadBean uploadBean) {
        com.qiniu.android.storage.Configuration configuration = uploader.getUploadConfig();
        // On this early return the chunk size, domain and mode are all left unset in the
        // statistics.
        if (configuration == null) {
            MtLogger.logError(TAG, "Configuration == null!!!!!!! Impossible!!!");
            return;
        }
        uploadBean.getStatisticUploadBean().setChunkSize(configuration.chunkSize);
        uploadBean.getStatisticUploadBean().addDomain(currentTokenItem.getUrl());
        // Mode is 1 when the file is larger than configuration.putThreshold and 0 otherwise.
        int mode = new File(uploadBean.getFile()).length() > configuration.putThreshold ? 1 : 0;
        uploadBean.getStatisticUploadBean().setMode(mode);
    }

    private void stopUploads(List<MtUploadBean> uploads) {
        // A null or empty list is only logged.
        if (uploads != null && uploads.size() > 0) {
            MtLogger.log("MtUploadService", "stopUpload:" + uploads.size());
            UploadUtils.addAllPending(uploads);
        } else {
            MtLogger.log("MtUploadService", "stopUpload: is empty");
        }
    }

    /**
     * Reply 104 puts the uploader's keyName in the message field and, like the other final
     * replies, removes the upload record afterwards.
     */
    private void sendSuccessCallback(MtUploadBean uploadBean, String keyName) {
        Messenger dstMessenger = getClientMessenger(uploadBean);
        if (dstMessenger != null) {
            try {
                Message outMessage = Message.obtain(null, 104);
                Bundle bundle = new Bundle();
                fillUploadIds(bundle, uploadBean);
                bundle.putString("message", keyName);
                // 统计信息json
                bundle.putString("apmuploadinfo", StatisticUploadUtil.toStatisticJson(uploadBean));
                outMessage.setData(bundle);
                dstMessenger.send(outMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        removeUploadRecord(uploadBean);
    }

    /**
     * Reply 105 is the final failure from onFail; unlike 101 it always sets message, even when
     * that is null or empty.
     */
    private void sendErrorCallback(MtUploadBean uploadBean, int failCode, String message) {
        Messenger dstMessenger = getClientMessenger(uploadBean);
        if (dstMessenger != null) {
            try {
                Message outMessage = Message.obtain(null, 105);
                Bundle bundle = new Bundle();
                fillUploadIds(bundle, uploadBean);
                bundle.putInt("keyCode", failCode);
                bundle.putString("message", message);
                bundle.putString("apmuploadinfo", StatisticUploadUtil.toStatisticJson(uploadBean));
                outMessage.setData(bundle);
                dstMessenger.send(outMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        removeUploadRecord(uploadBean);
    }

    /**
     * Reply 106 reports each retry with the new fail count as keyCode; it is not a final reply, so
     * the record stays.
     */
    private void sendStatusCallback(MtUploadBean uploadBean, int status) {
        Messenger dstMessenger = getClientMessenger(uploadBean);
        if (dstMessenger != null) {
            try {
                Message outMessage = Message.obtain(null, 106);
                Bundle bundle = new Bundle();
                fillUploadIds(bundle, uploadBean);
                bundle.putInt("keyCode", status);
                outMessage.setData(bundle);
                dstMessenger.send(outMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress replies (103) are not final either, so the upload record stays.
     */
    private void sendProgressCallback(MtUploadBean uploadBean, int percent) {
        MtLogger.log("MtUploadService", "sendProgressCallback:" + percent);
        Messenger dstMessenger = getClientMessenger(uploadBean);
        if (dstMessenger != null) {
            try {
                Message outMessage = Message.obtain(null, 103);
                Bundle bundle = new Bundle();
                fillUploadIds(bundle, uploadBean);
                bundle.putInt("progress", percent);
                outMessage.setData(bundle);
                dstMessenger.send(outMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return 不为空的话会发送消息至对应的MtUploadClient
     */
    private Messenger getClientMessenger(MtUploadBean uploadBean) {
        String clientId = uploadBean.getClientId();
        MtLogger.log("MtUploadService", "getCMessenger:" +  clientId);
        return clientRegistry.getMessenger(clientId);
    }

    /**
     * Every reply carries these two ids so the client can match it to its upload.
     */
    private void fillUploadIds(@NonNull Bundle bundle, @NonNull MtUploadBean uploadBean) {
        bundle.putString("uploadKey", uploadBean.getUploadKey());
        bundle.putString("uploadId", uploadBean.getId());
    }

    /**
     * Reply 102 carries only the ids.
     */
    private void sendStartCallback(MtUploadBean uploadBean) {
        Messenger dstMessenger = getClientMessenger(uploadBean);
        if (dstMessenger != null) {
            try {
                Message outMessage = Message.obtain(null, 102);
                Bundle bundle = new Bundle();
                fillUploadIds(bundle, uploadBean);
                outMessage.setData(bundle);
                dstMessenger.send(outMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A pending mark found here fails the upload through the bean's own callback with code -2, so
     * it goes through onFail's branches and never reaches an uploader.
     */
    private void performUpload(MtUploadBean uploadBean) {
        boolean isUserCancel = UploadUtils.removePending(uploadBean);
        if (isUserCancel) {
            MtLogger.log("MtUploadService", "isCurrUploadNeedCancel");
            uploadBean.getCallback().onFail(uploadBean.getId() , -2 , "user cancel upload");
            return;
        }
        // initUploader sets the bean's uploader only for the qiniu or mtyun types.
        initUploader(uploadBean);
        if (uploadBean.getMtUploader() != null) {
            // The token item is chosen by the same getCurrentType rule as the uploader, so the key
            // and token belong to the selected provider.
            MtTokenItem tokenItem = getCurrentTokenItem(uploadBean);
            fillUploadStatistics(uploader, tokenItem, uploadBean);
            uploadBean.getMtUploader().startUpload(uploadBean, tokenItem.getKey(), tokenItem.getToken());
        }
    }

    /**
     * Cancel only marks the bean through UploadUtils.addPending; performUpload checks that mark
     * before starting the upload.
     */
    private void cancelUpload(MtUploadBean uploadBean) {
        MtLogger.log("MtUploadService", "stopUpload:" + uploadBean.getId());
        UploadUtils.addPending(uploadBean);
    }

    /**
     * The type is compared case-insensitively; any other type leaves both the shared field and the
     * bean's uploader as they were.
     */
    private void initUploader(MtUploadBean uploadBean) {
        String failRetryType = getCurrentType(uploadBean);
        if (failRetryType.equalsIgnoreCase("qiniu")) {
            uploader = QiniuUploadManager.getInstance(uploadBean, uploadBean.getTokenBean().getQiniu());
            uploadBean.setMtUploader(uploader);
        } else if (failRetryType.equalsIgnoreCase("mtyun")) {
            uploader = HostUploader.getOrCreate(uploadBean, uploadBean.getTokenBean().getMtyun());
            uploadBean.setMtUploader(uploader);
        }
    }

    /**
     * Uses index 0 of the order list until failCount exceeds retryCount, then index 1, clamped to
     * the last entry. Example: retryCount 2 and order [qiniu, mtyun] give qiniu for fail counts 0
     * to 2 and mtyun from 3 on; with a single entry the index stays 0.
     */
    private String getCurrentType(MtUploadBean uploadBean) {
        int lastTryOrder;
        if (uploadBean.getFailCount() > retryCount) {
            lastTryOrder = 1;
        } else {
            lastTryOrder = 0;
        }
        List<String> order = uploadBean.getTokenBean().getOrder();
        if (lastTryOrder >= order.size()) {
            lastTryOrder = order.size() -1 ;
        }
        String failRetryType = uploadBean.getTokenBean().getOrder().get(lastTryOrder);
        MtLogger.log("MtUploadService", "getCurrentType " + failRetryType);
        return failRetryType;
    }

    /**
     * Returns null when the current type is neither qiniu nor mtyun.
     */
    private MtTokenItem getCurrentTokenItem(MtUploadBean uploadBean) {
        String failRetryType = getCurrentType(uploadBean);
        if (failRetryType.equalsIgnoreCase("qiniu")) {
            return uploadBean.getTokenBean().getQiniu();
        }
        if (failRetryType.equalsIgnoreCase("mtyun")) {
           return uploadBean.getTokenBean().getMtyun();
        }
        return null;
    }

    private final static String TAG = "MtUploadService" ;

    /**
     * The bean is registered under its client first, and any pending mark is cleared quietly, so
     * an earlier cancel does not make performUpload cancel this new run.
     */
    public void enqueueUpload(final MtUploadBean uploadBean) {
        addUploadRecord(uploadBean);
        UploadUtils.removePendingQuietly(uploadBean);
        executeUpload(uploadBean);
    }

    /**
     * Re-entered on every retry and token refresh: each time it replaces the bean's callback, then
     * either requests a token or uploads at once when the bean already holds one.
     */
    public void executeUpload(final MtUploadBean uploadBean) {
        uploadBean.setCallback(new UploadCallback() {
            @Override
            public void onStart(String key) {
                sendStartCallback(uploadBean);
            }

            @Override
            public void onProgress(String key, int percent) {
                sendProgressCallback(uploadBean, percent);
                // The statistics keep the last reported percent, which a final failure report
                // carries as well.
                uploadBean.getStatisticUploadBean().setProgress(percent);
            }

            @Override
            public void onSuccess(String key, String keyName) {
                // Result 0 marks success, and progress is forced to 100 before sendSuccessCallback
                // builds the statistics JSON.
                uploadBean.getStatisticUploadBean().setResult(0);
                uploadBean.getStatisticUploadBean().setEndTime(System.currentTimeMillis());
                uploadBean.getStatisticUploadBean().setProgress(100);
                sendSuccessCallback(uploadBean, keyName);
            }

            @Override
            public void onError(String key, int errorCode, String msg) {
                // onError sends reply 101 straight away, with no retry or token refresh.
                sendFailCallback(uploadBean, errorCode, msg);
            }

            @Override
            public void onStatus(String key, int status) {
            }

            @Override
            public void onFail(String key, int failCode, String msg) {
                MtLogger.log("MtUploadService", "onFail:" + key + " failCode:" + failCode + " message:" + msg);
                // 包装httperror
                int apmErrorCode = ErrorCodeConverter.convert(failCode);
                uploadBean.getStatisticUploadBean().setResult(apmErrorCode);

                // Codes below -20000 get the c: prefix and all others qn:, so -20001 gives
                // c:-20001 and -1 gives qn:-1.
                if (failCode < -20000) {
                    uploadBean.getStatisticUploadBean().addClientErrorCode("c:" + failCode);
                } else {
                    uploadBean.getStatisticUploadBean().addClientErrorCode("qn:" + failCode);
                }

                // backupCount is the number of providers in the token's order list, or 0 when the
                // token or its list is missing.
                int backupCount = 0;
                MtTokenBean token = uploadBean.getTokenBean();
                if (token != null) {
                    List<String> tokenList = token.getOrder();
                    if (tokenList != null) {
                        backupCount = tokenList.size();
                    }
                }
                MtLogger.log("MtUploadService", "mEnableBackupUpload:" + enableBackupUpload + " backupUploadCount:" + backupCount);
                // Unauthorized failures clear the token and run again once with a new one:
                // getTokenFailCount 0 becomes 1 and executeUpload requests a token, while a second
                // such failure sends reply 105.
                if (UploadUtils.isUnauthorized(failCode)) {
                    uploadBean.getStatisticUploadBean().addClientErrorCode("t:" + failCode);
                    MtLogger.log("MtUploadService", "isTokenInvalidate auto restart");
                    // token 无效了， 重新申请
                    uploadBean.setTokenBean(null);
                    int getTokenFailCount  = uploadBean.getGetTokenFailCount() ;
                    MtLogger.log( "MtUploadService" , "getTokenFailCount "+ getTokenFailCount);
                    if(getTokenFailCount  < 1) {
                        uploadBean.setGetTokenFailCount(getTokenFailCount  + 1);
                        executeUpload(uploadBean);
                    }else {
                        sendErrorCallback(uploadBean, failCode, msg);
                    }
                    // 可重试错误
                } else if (UploadUtils.isRetryableError(failCode)
                        && uploadBean.getFailCount() < (enableBackupUpload ? (Math.max(1, backupCount * retryCount)) : retryCount)) {
                    // The limit is retryCount, or max(1, backupCount * retryCount) with backup on.
                    // Example: retryCount 2, two providers, backup on: fail counts 0 to 3 retry,
                    // giving 4 retries, and counts 3 and 4 use the second provider.
                    MtLogger.log("MtUploadService", "retry upload");
                    int failNum = uploadBean.getFailCount() + 1;
                    // The count is raised before running again so that getCurrentType sees the new
                    // value; reply 106 tells the client the attempt number.
                    uploadBean.setFailCount(failNum);
                    sendStatusCallback(uploadBean, failNum);
                    executeUpload(uploadBean);
                } else {
                    // Code 701 also hands the bean to uploadToAllZones before the final error
                    // reply.
                    if (failCode == 701) {
                        // 701失败时，清空当前上传对象的recoreder
                        MtLogger.log("MtUploadService", "failed code 701, clearUploadRecord, retry upload");
                        UploadUtils.uploadToAllZones(uploadBean);
                    }
                    sendErrorCallback(uploadBean, failCode, msg);
                }
            }

        });

        // Without a token, the request is started on TaskExecutor rather than the handler thread,
        // and its result decides whether the upload starts.
        if (uploadBean.getTokenBean() == null) {
            long startTime = System.currentTimeMillis();
            uploadBean.getStatisticUploadBean().setTokenStartTime(startTime);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    TokenRequester.requestToken(getApplicationContext(),uploadBean,uploadBean.getRequestTokenBean(), new TokenRequester.Callback() {
                        @Override
                        public void onResult(int errorCode, String message, MtTokenBean tokenBean) {
                            // A missing token bean is turned into error -102, so the success
                            // branch never runs with null.
                            if(tokenBean == null) {
                                errorCode = -102;
                                message = "Token bean == null!";
                            }
                            // Only -1 is treated as success here: the token end time is stamped,
                            // the bean takes the token and the upload starts.
                            if (errorCode == -1) {
                                uploadBean.getStatisticUploadBean().setTokenEndTime(System.currentTimeMillis());
                                uploadBean.setTokenBean(tokenBean);
                                performUpload(uploadBean);
                                MtLogger.log("MtUploadService", uploadBean.getTokenBean().toString());
                            } else {
                                // token 获取fail, 上报统计信息
                                uploadBean.getStatisticUploadBean().setResult(-1);
                                uploadBean.getStatisticUploadBean().addClientErrorCode("t:" + errorCode);
                                // Token failures go through onError, so the client gets reply 101
                                // and the record is removed.
                                uploadBean.getCallback().onError(uploadBean.getId(), errorCode, message);
                            }
                        }
                    });
                }
            });
        } else {
            // A bean that already holds a token, such as one on a retryable error, uploads again
            // with that same token.
            performUpload(uploadBean);
            MtLogger.log("MtUploadService", uploadBean.getTokenBean().toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        MtLogger.log("MtUploadService", "onBind");
        // Intent extras may carry both the global config and the logger flag, and they are applied
        // before any client message arrives.
        loadGlobalConfig(intent.getExtras());
        Message.obtain(null, 1, "sdf");
        return serviceMessenger.getBinder();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        MtLogger.log("MtUploadService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MtLogger.log("MtUploadService", "onDestroy");
        // All client registrations are cleared, so no later callback can find a messenger for
        // them.
        clientRegistry.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MtLogger.log("MtUploadService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
