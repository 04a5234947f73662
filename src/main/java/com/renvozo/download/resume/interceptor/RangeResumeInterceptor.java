/*
 * Turns a marked download request into a resumed one by adding a Range header. Callers first
 * register a task with putTask, together with the local path of its download file. When a request
 * whose URL matches a registered task passes through, intercept checks for the RFBP marker header.
 * It then has resolveRangeHeader compare the stored record with the file on disk, and either swaps
 * RFBP for a Range starting after the bytes already written or forwards the request unchanged. The
 * pending map is shared across calls and guarded by the instance lock, and a matched task is
 * removed on every path through intercept.
 */
package com.renvozo.download.resume.interceptor;

import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.download.http.resume.FileHelper;
import com.renvozo.download.http.resume.Logger;
import com.renvozo.download.http.resume.ResumeRecordStore;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RangeResumeInterceptor implements Interceptor {

    private static final String TAG = RangeResumeInterceptor.class.getSimpleName();

    /**
     * Maps each registered task to its local file path. Insertion order decides which task
     * findTask returns when several tasks share one URL.
     */
    private LinkedHashMap<HttpRequest, String> pendingTasks = new LinkedHashMap<HttpRequest, String>();

    /**
     * 从任务集合中找到这个请求对应的任务
     * @param request OkHttp 的请求
     * @return 匹配的任务，如果没有返回 null
     */
    private synchronized HttpRequest findTask(Request request){
        Iterator iterator = pendingTasks.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<HttpRequest,String> entry = (Map.Entry<HttpRequest,String>)iterator.next();
            HttpRequest task = entry.getKey();
            // Matching compares the exact URL strings, so the first registered task with that URL
            // wins. A request whose URL string differs in any character finds no task.
            if (request.url().toString().equals(task.getUrl())) {
                return task;
            }
        }
        return null;
    }

    private synchronized void removeTask(HttpRequest task){
        pendingTasks.remove(task);
    }

    private synchronized String getPendingRange(HttpRequest task){
        return pendingTasks.get(task);
    }

    /**
     * 尝试生成请求里的 Range (断点续传范围 Header)
     * 根据保存的断点记录和本地文件的长度，如果两者能对上，返回 Range 的值；
     * 否则删除记录和本地文件，返回空字符串
     * @param task 对应的下载任务
     * @param rangePresent 下载存储文件的本地路径
     * @return Range 的值，不能续传时返回空字符串
     */
    private String resolveRangeHeader(HttpRequest task, String rangePresent) {
        String rangeHeader = "";
        // The do-while(false) lets each failed check break out to the single return with the empty
        // default.
        do {
            if (task == null || TextUtils.isEmpty(task.getUrl()) || TextUtils.isEmpty(rangePresent)) {
                Logger.log.debug(TAG, Logger.prefix() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
                break;
            }

            ResumeRecordStore store = new ResumeRecordStore(task.getContext());
            if (store == null) {
                FileHelper.deleteFile(rangePresent);
                Logger.log.debug(TAG, Logger.prefix() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
                break;
            }

            JSONObject jsonObject = store.queryRecord(task.getUrl());
            // A missing record or a missing key means the partial file cannot be matched to a
            // download state, so the file is deleted and the download starts over.
            if (jsonObject == null
                    || !jsonObject.has("filesize")
                    || !jsonObject.has("write")) {
                FileHelper.deleteFile(rangePresent);
                Logger.log.debug(TAG, Logger.prefix() + "tryModifyRequestRangeHeader no record request is not breakpoint resume");
                break;
            }

            long fileTotalBytes = jsonObject.optLong("filesize", 0l);
            long writeBytes = jsonObject.optLong("write", 0l);

            Logger.log.debug(TAG, Logger.prefix() + "tryModifyRequestRangeHeader query in record [FileSize/Write]["
                    + fileTotalBytes + "/" + writeBytes + "]");

            // Resume happens only when 0 < write < filesize and the file on disk holds exactly
            // write bytes. For example, filesize 1000, write 400 and a 400-byte file give
            // "bytes=400-". A write of 1000 leaves nothing to fetch, and a 350-byte file disagrees
            // with the record, so in both cases the record and the file are deleted.
            if (fileTotalBytes <= writeBytes || fileTotalBytes <= 0l
                    || FileHelper.getFileLength(rangePresent) != writeBytes) {
                store.deleteRecord(task.getUrl());
                FileHelper.deleteFile(rangePresent);
                Logger.log.error(TAG, Logger.prefix() + "tryModifyRequestRangeHeader find the record error or file error, delete it : " + task.getUrl());
                break;
            }
            // The open-ended range asks the server for everything from writeBytes to the end of
            // the file.
            rangeHeader = "bytes=" + String.valueOf(writeBytes) + "-";
            Logger.log.debug(TAG, Logger.prefix() + "tryModifyRequestRangeHeader url : " + task.getUrl() + " the header is : " + rangeHeader);
        } while (false);
        return rangeHeader;
    }

    public synchronized void putTask(HttpRequest task, String save) {
        pendingTasks.put(task, save);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpRequest task = findTask(request);
        // Requests with no registered task pass through untouched.
        if(task == null){
            Logger.log.debug(TAG, Logger.prefix() + "Chain no task in map: " + request.url());
            return chain.proceed(request);
        }
        // Without the RFBP marker the caller did not ask to resume. The task is dropped so it
        // cannot match a later request.
        if (TextUtils.isEmpty(request.header("RFBP"))) {
            Logger.log.debug(TAG, Logger.prefix() + "Chain arrive a NO-RFBP request : " + request.url());
            removeTask(task);
            return chain.proceed(request);
        } else if (!TextUtils.isEmpty(request.header("Range"))) {
            Logger.log.debug(TAG, Logger.prefix() + "Chain arrive a RFBP request but Range has value :" + request.url() + "  Range:" + request.header("Range"));
            removeTask(task);
            return chain.proceed(request);
        } else {
            String rangePresent = getPendingRange(task);
            String rangeHeader = resolveRangeHeader(task, rangePresent);
            if (TextUtils.isEmpty(rangeHeader)) {
                Logger.log.debug(TAG, Logger.prefix() + "Chain arrive a RFBP request but Range modify nothing :" + request.url());
                removeTask(task);
                return chain.proceed(request);
            }

            Request.Builder newBuilder = request.newBuilder();
            // The marker header is stripped here, so it is not sent on the rewritten request.
            newBuilder.removeHeader("RFBP");
            newBuilder.addHeader("Range", rangeHeader);

            Request newRequest = newBuilder.build();
            // Removing the task before proceeding frees it even if the call throws.
            removeTask(task);
            Logger.log.debug(TAG, Logger.prefix() + "Chain a RFBP request success : " + request.url());
            return chain.proceed(newRequest);
        }
    }
}
