/*
 * Callback that ProgressManager calls with a key's stored ProgressData.
 */
package com.renvozo.meipaimv.api.net.listener;

import com.renvozo.meipaimv.api.net.ProgressData;

public interface ProgressListener {
    void onProgress(ProgressData data);
}
