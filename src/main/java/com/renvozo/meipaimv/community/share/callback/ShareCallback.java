/*
 * Reports a single boolean outcome from a share item back to its creator.
 */
package com.renvozo.meipaimv.community.share.callback;

public interface ShareCallback {

    void onResult(boolean result);
}
