/*
 * Collects upload triggers and, when the main thread goes idle, decides whether to start a single
 * background thread that drains stored events. On that thread, uploadPending builds batches with
 * EventDataAssembler, packs them with RequestPacker and posts them. It continues until nothing is
 * left or a post returns 0. pendingTrigger is written by setTriggerType and read by queueIdle,
 * while uploadThread and lastUploadTime are shared between the idle handler and the upload thread.
 */
package com.renvozo.library.analytics.upload;

import android.content.Context;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.EventDbHelper;
import com.renvozo.library.analytics.sdk.permission.RefreshGuard;
import com.renvozo.library.analytics.sdk.lifecycle.ActivityLifecycleBus;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.sdk.http.HttpClientFactory;
import com.renvozo.library.analytics.sdk.task.TaskManager;
import com.renvozo.library.analytics.sdk.trigger.TriggerListener;

/**
 * Uploads stored events on a background thread when the main thread is idle and a trigger condition is met.
 */
public class UploadScheduler implements MessageQueue.IdleHandler, TriggerListener {


    /**
     * -1 means no trigger is pending.
     */
    private int pendingTrigger = -1;

    private final UploadCallback callback;
    private Thread uploadThread;

    /**
     * Starts at 0, so the first interval check after creation always passes.
     */
    private long lastUploadTime;

    public UploadScheduler(UploadCallback callback) {
        this.callback = callback;
        TaskManager.register(this);
    }

    private int postRequest(AnalyticsContext analyticsConfig, byte[] data) {
        return postWithRetry(analyticsConfig, data, null, 5);
    }

    /**
     * Posts data and returns 1 when the server answers T, 0 to stop and keep the rows, and -1 to
     * drop them. A P, F or H answer is retried; a second consecutive P gives -1 and a second
     * consecutive F or H gives 0. A P followed by an F is not consecutive, so alternating answers
     * retry until five posts are used up and the sixth call returns -1.
     */
    private int postWithRetry(AnalyticsContext analyticsConfig, byte[] data, String lastResult, int maxRetryCount) {
        if (maxRetryCount <= 0) {
            Logger.error("EventUploader", "Post: The number of retries has reached the maximum. clear data.");
            return -1;
        }

        long httpStartTime = System.currentTimeMillis();
        Logger.debug("EventUploader", "Post: request data len:" + data.length);
        String url = analyticsConfig.getUploadUrl();
        HttpClient.HttpResponse response = HttpClientFactory.createForUrl(url).post(url, data);
        // The callback fires after every attempt, retries included, before the body is examined.
        notifyCallback(httpStartTime, response);

        byte[] resultData = response.getBody();
        // A missing body, like any unrecognized answer, returns 0, so the batch stays in the
        // table.
        if (resultData == null) {
            Logger.error("EventUploader", "Post: http response data is null. http-code:" + response.getStatusCode());
            return 0;
        }

        final String result = new String(resultData);
        Logger.infoFormat("EventUploader", "Post: http response code:%s result:%s", response.getStatusCode(), result);

        if ("T".equals(result)) {
            return 1;
        }

        if ("P".equals(result)) {
            if ("P".equals(lastResult)) {
                return -1;
            }
            return postWithRetry(analyticsConfig, data, "P", maxRetryCount - 1);
        }

        boolean errorOrHttp = "F".equals(result) || "H".equals(result);
        if (!errorOrHttp) {
            return 0;
        }

        if ("F".equals(lastResult) || "H".equals(lastResult)) {
            return 0;
        }

        return postWithRetry(analyticsConfig, data, result, maxRetryCount - 1);
    }

    private void startUploadThread() {
        long time = System.currentTimeMillis();
        uploadThread = new UploadThread(time);
        uploadThread.start();
    }

    private void uploadPending(long time) {
        final AnalyticsContext context = AnalyticsContext.getInstance();
        RequestPacker request = new RequestPacker(context);
        DataSource2 assembler = new EventDataAssembler(time, context);
        byte[] result = assembler.buildData();
        // Each pass sends one batch. The buildData at the end of the loop deletes the batch just
        // posted after a success.
        while (true) {
            if (result == null || result.length <= 0) {
                return;
            }

            Logger.info("EventUploader", "Teemo want upload data len:" + result.length);
            byte[] requestData = request.pack(result);
            if (requestData == null || requestData.length == 0) {
                return;
            }

            int resCode = postRequest(context, requestData);
            // 0 leaves the rows in place for a later run.
            if (resCode == 0) {
                return;
            }
            if (resCode == -1) {
                // The dropped batch is deleted here; the following buildData then finds maxEventId
                // at 0 and deletes nothing more.
                assembler.clearSent();
            }

            result = assembler.buildData();
        }
    }

    private void notifyCallback(long startTime, @NonNull HttpClient.HttpResponse resultData) {
        final UploadCallback callback = this.callback;
        long spendTime = System.currentTimeMillis() - startTime;
        if (callback != null) {
            callback.onUploadResult(spendTime, resultData);
        }
    }

    /**
     * Starts an upload thread when the trigger type forces it, when the configured interval has passed
     * since the last upload, or when the number of pending events exceeds the configured threshold.
     *
     * @param type Start upload trigger type.
     */
    private void tryStartUpload(int type) {
        // Only one upload thread runs at a time; the field is cleared when the thread's run
        // finishes.
        if (uploadThread != null) {
            return;
        }

        if (type == 101 || type == 102) {
            Logger.debug("EventUploader", "Start upload with type:" + type);
            startUploadThread();
            return;
        }

        final AnalyticsContext config = AnalyticsContext.getInstance();

        ActivityLifecycleBus life = config.getActivityLifecycleBus();

        // Interval and count thresholds default to 60 seconds and 20 events. Session markers are
        // excluded from the count, so 21 real events are needed to pass the default.
        int thresholdTime = life.getUploadInterval(60000); //60 * 1000
        long spendTime = System.currentTimeMillis() - lastUploadTime;
        if (spendTime > thresholdTime) {
            Logger.debugFormat("EventUploader", "Start upload with time:[%s, %s]", spendTime, thresholdTime);
            startUploadThread();
            return;
        }

        Context context = config.getAppContext();
        int thresholdSize = life.getUploadCountThreshold(20);
        long count = EventDbHelper.countEvents(context, "event_type NOT IN(?,?)",
                new String[]{String.valueOf(-101), String.valueOf(-102)});
        if (count > thresholdSize) {
            Logger.debugFormat("EventUploader", "Start upload with size:[%s, %s]", count, thresholdSize);
            startUploadThread();
        }
    }

    @Override
    public void setTriggerType(int value) {
        // Once a forcing trigger is pending, later values are ignored until queueIdle resets it to
        // -1.
        if (pendingTrigger == 101 || pendingTrigger == 102) {
            return;
        }
        pendingTrigger = value;
    }

    @Override
    public boolean queueIdle() {
        if (pendingTrigger != -1) {
            AnalyticsContext context = AnalyticsContext.getInstance();
            if (RefreshGuard.canRefresh(context, "EventUploader")) {
                tryStartUpload(pendingTrigger);
            }
        }
        // The trigger is cleared even when the guard refuses or no thread starts, so it has to be
        // set again to retry.
        pendingTrigger = -1;
        // Returning true keeps this handler installed on the message queue for later idle moments.
        return true;
    }

    /**
     * Runs one drain with the time limit captured at start, then records the finish time and
     * clears uploadThread so another upload can start.
     */
    private class UploadThread extends Thread {

        private long startTime;

        UploadThread(long time) {
            uploadThread = this;
            startTime = time;
            setName("Teemo-EventUploader");
        }

        @Override
        public void run() {
            uploadPending(startTime);
            // lastUploadTime is updated whether or not anything was sent.
            lastUploadTime = System.currentTimeMillis();
            uploadThread = null;
        }
    }
}
