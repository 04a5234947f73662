/*
 * Receives the decoded string result of one JavaScript execution.
 */
package com.renvozo.webview.core;

public interface ResultCallback {
    void onResult(String result);
}
