/*
 * Receives request results: the body stream and headers, or a status with an error code or
 * message.
 */
package com.renvozo.meipaimv.api.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ResponseCallback {
    void onStreamSuccess(int protocolCode, @NonNull InputStream in, @Nullable Map<String, List<String>> headers);

    void onFailure(int protocolCode, @Nullable String errorCode, @Nullable String errorMessage);
}
