// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: only the members this app calls.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
