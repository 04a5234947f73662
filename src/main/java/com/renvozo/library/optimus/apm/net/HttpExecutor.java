/*
 * Runs one upload request synchronously on the calling thread and reports its outcome once to the
 * callback when one is given.
 */
package com.renvozo.library.optimus.apm.net;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.library.optimus.apm.BaseUploader;
import com.renvozo.library.optimus.apm.UploadResult;
import com.renvozo.library.optimus.apm.debug.ApmDebug;

/**
 * Posts the packed body and hands the collector's answer to the callback.
 */
public class HttpExecutor {

    public static void execute(final HttpRequest request, final byte[] postData,
        final BaseUploader.UploadCallback callback) {
        UploadResult result;
        try {
            // The packed body travels as the request's data part.
            request.addBytes("data", postData);
            HttpResponse response = HttpManager.getInstance().execute(request);
            String body = response.getString();
            ApmDebug.log("code=" + response.getCode() + " body=" + body);
            result = UploadResult.parseResponse(body);
        } catch (Exception e) {
            result = new UploadResult();
            result.setMessage(e.toString());
        }
        if (callback != null) {
            callback.onFinish(result.isSuccess(), result);
        }
    }
}
