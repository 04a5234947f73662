/*
 * Receives TbsManager's engine choice and TBS download or install progress.
 */
package com.renvozo.webcore;

public interface TbsCallback {
    void onResult(boolean loadX5);

    void onProgress(boolean installed, int percentage);
}
