/*
 * Platforms report back through this class: onActionResult must be implemented, while the start,
 * progress and cancel notifications are optional no-op hooks.
 */
package com.renvozo.libmtsns.framwork.i;

import com.renvozo.libmtsns.framwork.result.ResultMsg;

/**
 * Receives a platform's results. Codes: 0 done, -1001 started, -1002 sign-in needed, -1003 sign in
 * first, -1004 bad request, -1005 no connection, -1006 failed, -1008 denied.
 */
public abstract class ResultCallback {

    public abstract void onActionResult(PlatformBase platform, int action, ResultMsg result, Object... args);

    public void onActionStarted(PlatformBase platform, int action) {
    }

    public void onActionProgress(PlatformBase platform, int action, int progress) {
    }

    public void onCancel(PlatformBase platform, int action) {
    }
}
