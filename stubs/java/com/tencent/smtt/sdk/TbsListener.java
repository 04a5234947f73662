// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: only the members this app calls.
// The stand-in downloads and installs no X5 core, so nothing calls these.
package com.tencent.smtt.sdk;

public interface TbsListener {

    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
