/*
 * Receives an operation's outcome: a result string on success, or a reason on failure.
 */
package com.renvozo.webview.callback;

public interface MessageCallback {

    void onSuccess(String result);

    void onFailure(String reason);
}
