// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: hands on to android.webkit.WebHistoryItem.
package com.tencent.smtt.sdk;

public class WebHistoryItem {

    private final android.webkit.WebHistoryItem item;

    WebHistoryItem(android.webkit.WebHistoryItem item) {
        this.item = item;
    }

    public String getUrl() {
        return item.getUrl();
    }
}
