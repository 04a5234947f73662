/*
 * Throttles handlers per instance: checkThrottle returns true, meaning skip, for calls within the
 * threshold of the last accepted one, and otherwise stores the current time and returns false.
 */
package com.renvozo.meipaimv.api.error;

public abstract class BaseErrorHandler implements ErrorHandler {

    private long lastHandleTime = 0;

    /**
     * 是否要跳过处理，两次处理间隔2s内
     */

    protected boolean shouldSkip() {

        return checkThrottle(2000);
    }

    protected boolean checkThrottle(long threshold) {
        boolean isProcess;
        if (lastHandleTime == 0) {
            lastHandleTime = System.currentTimeMillis();
            isProcess = false;
        } else {
            long now = System.currentTimeMillis();
            long delta = now - lastHandleTime;

            // Example with 2000: a call accepted at 10000, then one at 11500 gives 1500 and is
            // skipped without moving the stamp, and one at 12100 gives 2100 and is accepted.
            if (delta > threshold) {
                lastHandleTime = now;
                isProcess = false;
            } else {
                isProcess = true;
            }
        }
        return isProcess;
    }
}
