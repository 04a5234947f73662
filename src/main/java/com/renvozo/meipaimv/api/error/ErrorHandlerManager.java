/*
 * Routes error beans to the first registered handler that claims them, running on the main thread
 * against the topmost live FragmentActivity. handleError moves to the main looper if needed.
 * dispatchToTopActivity picks the activity and applies the page-level skip and the 300 ms global
 * gate. dispatch then chooses the handler and wraps the activity's own ErrorDialogListener, if it
 * has one, in a logging forwarder. The singleton holds one instance of each handler, so their
 * throttle timestamps and dialog flags persist across calls.
 */
package com.renvozo.meipaimv.api.error;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorHandlerManager {


    /**
     * Checked in insertion order and the first match wins; the codes shown do not overlap, but a
     * handler added later for an existing code would never be reached.
     */
    private final List<ErrorHandler> handlers = new ArrayList<>();
    private final Handler mainHandler;

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile ErrorHandlerManager instance;

    private ErrorHandlerManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        handlers.add(new AccountBannerErrorHandler());
        handlers.add(new IgnoredErrorHandler());
        handlers.add(new UnbindPhoneErrorHandler());
        handlers.add(new SafetyVerifyErrorHandler());
        handlers.add(new RedirectErrorHandler());
        handlers.add(new NoStorageErrorHandler());
    }

    public static ErrorHandlerManager getInstance() {

        if (instance == null) {
            synchronized (ErrorHandlerManager.class) {
                if (instance == null) {
                    instance = new ErrorHandlerManager();
                }
            }
        }
        return instance;
    }

    @MainThread
    private void dispatch(final FragmentActivity activity, ErrorBean errorBean) {

        // Stays null when the activity does not implement ErrorDialogListener; the forwarder then
        // only logs.
        ErrorDialogListener activeErrorDialogListener = null;
        if (activity instanceof ErrorDialogListener) {
            activeErrorDialogListener = (ErrorDialogListener) activity;
        }
        for (ErrorHandler handler : handlers) {
            if (handler.canHandle(errorBean)) {
                handler.handle(activity, errorBean,
                        new ForwardingDialogListener(activity, handler,
                                activeErrorDialogListener));
                // Stops at the first handler that claims the error, even when that handler's own
                // throttle makes its handle call do nothing.
                return;
            }
        }
    }

    /**
     * Logs every show and dismiss event with the activity and handler class names, then passes it
     * on when a listener exists.
     */
    private static class ForwardingDialogListener implements ErrorDialogListener {
        private ErrorDialogListener listener;
        private ErrorHandler errorHandler;
        private FragmentActivity activity;

        ForwardingDialogListener(FragmentActivity activity, ErrorHandler handler,
                                 ErrorDialogListener listener) {
            this.listener = listener;
            this.errorHandler = handler;
            this.activity = activity;
        }

        @Override
        public void onDialogShow(String tag) {
            ErrorLog.log(activity.getClass().getSimpleName(), ":",
                    errorHandler.getClass().getSimpleName(), " dialog show");
            if (listener != null) {
                listener.onDialogShow(tag);
            }
        }

        @Override
        public void onDialogDismiss(String tag) {
            ErrorLog.log(activity.getClass().getSimpleName(), ":",
                    errorHandler.getClass().getSimpleName(), " dialog dismiss");
            if (listener != null) {
                listener.onDialogDismiss(tag);
            }
        }
    }

    @MainThread
    private void dispatchToTopActivity(ErrorBean errorBean) {
        List<Activity> activities = ActivityTracker.getInstance().getActivities();
        if (!activities.isEmpty()) {
            // Walks from the end of the tracker's list backwards and stops at the first alive
            // FragmentActivity; only dead ones are passed over, each with a log line.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof FragmentActivity) {
                    if (ActivityUtils.isAlive(activity)) {
                        // An ignorable page drops the error outright rather than letting a page
                        // below it handle it.
                        if (activity instanceof ErrorDialogIgnorablePage) {
                            ErrorLog.log(activity.getClass().getSimpleName(), " is ignored");
                            return;
                        }
                        // If one error passes at 1000 ms, another at 1200 ms is dropped and one at
                        // 1400 ms passes.
                        if (ErrorLog.isThrottled()) {
                            ErrorLog.log(activity.getClass().getSimpleName(), " isProcessing");
                            return;
                        }
                        dispatch((FragmentActivity) activity, errorBean);
                        return;
                    } else {
                        ErrorLog.log(activity.getClass().getSimpleName(),
                                " is destroyed, go to next page");
                    }
                }
            }
        }

    }

    public void handleError(final ErrorBean errorBean) {
        if (errorBean == null) {
            return;
        }
        // Handlers show dialogs and start activities, so calls from other threads are posted to
        // the main looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchToTopActivity(errorBean);
                }
            });
        } else {
            dispatchToTopActivity(errorBean);
        }
    }

    /**
     * Answers whether any handler claims the error, using the same canHandle checks as dispatch
     * but without picking an activity or showing anything.
     */
    public boolean isHandledError(ErrorBean errorBean) {
        for (ErrorHandler handler : handlers) {
            if (handler.canHandle(errorBean)) {
                return true;
            }
        }
        return false;
    }
}
