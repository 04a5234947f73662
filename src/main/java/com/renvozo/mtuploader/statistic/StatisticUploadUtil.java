/*
 * Helpers for upload statistics: mapping an exception to a numeric client error code, reading a
 * file's size, and serialising a bean's StatisticUploadBean to JSON with snake_case keys.
 */
package com.renvozo.mtuploader.statistic;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;
import com.qiniu.android.http.CancellationHandler;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticUploadUtil {


    /**
     * Returns -1 for null or unmatched exceptions. Checks run in order, so a cancellation wins
     * over everything, and a message starting with "Broken pipe" gives -1005 even if the exception
     * is also a timeout or connect failure.
     */
    public static int getErrorCode(Exception e) {
        int error = -1;
        if (e == null) {
            return error;
        }
        String message = e.getMessage();
        if (e instanceof CancellationHandler.CancellationException) {
            error = -2;
        } else if (e instanceof UnknownHostException) {
            error = -1003;
        } else if (message != null && message.indexOf("Broken pipe") == 0) {
            error = -1005;
        } else if (e instanceof SocketTimeoutException) {
            error = -1001;
        } else if (e instanceof ConnectException) {
            error = -1004;
        }
        return error;
    }


    /**
     * A missing file gives 0 after logging; the file argument must be non-null.
     */
    public static long getFileSize(File file) {
        long fLen = 0L;
        if (file.exists()) {
            fLen = file.length();
        } else {
            MtLogger.log("MtStatisticUploadUtil", "The file does not exist");
        }
        return fLen;
    }

    /**
     * The upload bean must already carry a StatisticUploadBean, since its getters are called
     * without a null check. Returns null instead of partial JSON when org.json throws.
     */
    public static String toStatisticJson(MtUploadBean mtUploadBean) {

        JSONObject statisticUploadJson = new JSONObject();
        StatisticUploadBean statisticUploadBean = mtUploadBean.getStatisticUploadBean();
        try {
            statisticUploadJson.put("file_size", statisticUploadBean.getFileSize());
            statisticUploadJson.put("chunk_size", statisticUploadBean.getChunkSize());
            statisticUploadJson.put("mode", statisticUploadBean.getMode());
            statisticUploadJson.put("start_time", statisticUploadBean.getStartTime());
            statisticUploadJson.put("end_time", statisticUploadBean.getEndTime());
            statisticUploadJson.put("upload_time", statisticUploadBean.getUploadTime());
            statisticUploadJson.put("result", statisticUploadBean.getResult());

            JSONArray jsonArray = new JSONArray();
            for (String domain : statisticUploadBean.getDomains()) {
                jsonArray.put(domain);
            }
            statisticUploadJson.put("domain", jsonArray);

            // A null token app drops the key from the output rather than writing a JSON null.
            statisticUploadJson.put("token_app", statisticUploadBean.getTokenApp());
            statisticUploadJson.put("token_start_time", statisticUploadBean.getTokenStartTime());
            statisticUploadJson.put("token_end_time", statisticUploadBean.getTokenEndTime());
            statisticUploadJson.put("progress", statisticUploadBean.getProgress());
            statisticUploadJson.put("client_error_code", statisticUploadBean.getClientErrorCodes());

        } catch (JSONException e) {
            MtLogger.log("MtStatisticUploadUtil", e.getMessage());
            return null;
        }
        return statisticUploadJson.toString();
    }
}
