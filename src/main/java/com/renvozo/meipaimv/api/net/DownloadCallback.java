/*
 * Receives the result of a download started by ApiNetClient.
 */
package com.renvozo.meipaimv.api.net;

public interface DownloadCallback {
    void onSuccess(String filePath);

    void onFailure(int code, String reason, String errorMessage);
}
