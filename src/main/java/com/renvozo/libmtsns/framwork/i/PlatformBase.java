/*
 * Each platform subclass is bound to an activity and may share one result callback. doAction is
 * the single entry point: it drops the request when the activity is gone, announces the start,
 * then routes Init to onInit and every other request to handleRequest. Subclasses answer through
 * notifyResult and notifyProgress, which prefer a request's own listener over the shared callback.
 * Most lifecycle and sign-in hooks are empty defaults for subclasses to override.
 */
package com.renvozo.libmtsns.framwork.i;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.result.ResultMsg;

/**
 * Base of every platform: it keeps the activity the platform works for, hands requests to the
 * platform's handler and reports results to the platform's {@link ResultCallback}, or to a
 * request's own listener when it has one.
 */
public abstract class PlatformBase {

    /**
     * Replaced through attachActivity; availability and config lookup both read it, so a finishing
     * or null activity turns doAction into a no-op.
     */
    private Activity activity;
    private ResultCallback resultCallback;

    public PlatformBase(Activity activity) {
        attachActivity(activity);
    }

    /** A request to a platform; each kind answers under its own request code. */
    public abstract static class Request {
        /** Local file shared with the request (an image, a picture, app data). */
        public String filePath;
        public String title;
        public String text;
        /** Gets this request's results instead of the platform's callback when set. */
        public ResultCallback listener;

        /**
         * Passed to onActionStarted and used by subclasses to tag their results; Init answers with
         * 0.
         */
        protected abstract int getRequestCode();
    }

    /** Sets the platform up (the SDK's app registration) without a share or sign-in. */
    public static class Init extends Request {
        @Override
        protected int getRequestCode() {
            return 0;
        }
    }

    public interface LoginListener {
        void onSuccess();
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isAvailable() {
        return activity != null && !activity.isFinishing();
    }

    public PlatformConfig getConfig() {
        // The lookup uses the runtime subclass, so each platform finds its own entry and not the
        // base class's.
        return PlatformManager.findConfig(activity, getClass());
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /** Runs a request on this platform. */
    public void doAction(Request request) {
        // A null request or a missing or finishing activity is ignored without any start or result
        // callback.
        if (request == null || !isAvailable()) {
            return;
        }
        if (resultCallback != null) {
            // Only the shared callback hears about the start, even when the request has its own
            // listener.
            resultCallback.onActionStarted(this, request.getRequestCode());
        }
        if (request instanceof Init) {
            onInit((Init) request);
        } else {
            handleRequest(request);
        }
    }

    protected void onInit(Init req) {
    }

    protected abstract void handleRequest(@NonNull Request request);

    /** Turns a server's error code into a result with a message. */
    protected abstract ResultMsg getErrorInfo(int code);

    /** Request codes of the activity results that this platform handles. */
    public int[] getRequestCodes() {
        // null claims no activity-result codes; platforms that start activities override this.
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleIntent(Intent intent) {
    }

    public void onResult(int result) {
    }

    public void login() {
    }

    protected void login(LoginListener listener) {
    }

    public void logout() {
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean isSupported() {
        return true;
    }

    /** Cancels what runs for the given action; 65536 is every action. */
    public void cancel(int action) {
    }

    public void cancel() {
        // Passes 65536, the value meaning every action.
        cancel(65536);
    }

    public void release() {
        // release only runs onDestroy; the activity and callback references stay set.
        onDestroy();
    }

    public void onDestroy() {
    }

    protected void notifyResult(int action, ResultMsg msg, Object... args) {
        notifyResult(action, msg, (ResultCallback) null, args);
    }

    protected void notifyResult(int action, ResultMsg msg, ResultCallback listener, Object... args) {
        // A request's own listener takes precedence, and when neither is set the result is
        // dropped.
        ResultCallback callback = listener != null ? listener : resultCallback;
        if (callback != null) {
            callback.onActionResult(this, action, msg, args);
        }
    }

    protected void notifyProgress(int action, int progress, ResultCallback listener) {
        ResultCallback callback = listener != null ? listener : resultCallback;
        if (callback != null) {
            callback.onActionProgress(this, action, progress);
        }
    }

    protected void onCancel(int action) {
        // Cancellation always goes to the shared callback, never to a request's listener.
        if (resultCallback != null) {
            resultCallback.onCancel(this, action);
        }
    }
}
