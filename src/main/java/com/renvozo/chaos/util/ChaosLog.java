/*
 * A static logging and event-dispatch facade over one LogHelper, whose tag is set in the static
 * initializer. The untagged methods use a fixed tag and forward to the tagged ones, which map onto
 * the helper's levels. The mapping is not one-to-one: verbose logs at info, verbose exceptions log
 * at warn, and warning exceptions log at error. dispatchEvent logs an event and hands it to
 * mListener, and dispatchDebugInfo hands its caller's location to mDebugListener. Each hand-off is
 * skipped while its listener is null.
 */
package com.renvozo.chaos.util;

import com.renvozo.library.optimus.log.LogHelper;

public class ChaosLog {


    /**
     * Both listener fields start null, which makes the two dispatch methods log-only or no-ops
     * until they are set.
     */
    private static DispatchListener mDebugListener = null;

    public interface DispatchListener {
        void onDispatch(int dispatchType, int resultCode, Object obj);
    }

    private static DispatchListener mListener = null;

    private static LogHelper mLogger = new LogHelper();
    static {
        final String TAG = "ChaosDispatch";
        mLogger.setTag(TAG);
    }

    public static LogHelper getLogger() {
        return mLogger;
    }

    public static void dispatchEvent(int dispatchType, int resultCode, Object obj) {
        // Joins the three values with colons, so type 3, code 0 and a null obj are logged as
        // "3:0:null".
        logDebug("" + dispatchType + ":" + resultCode + ":" + obj);

        if (mListener != null) {
            mListener.onDispatch(dispatchType, resultCode, obj);
        }
    }

    public static void logDebug(String message) {
        final String TAG = "ChaosDispatch";
        logDebugTagged(TAG, message);

    }

    public static void dispatchDebugInfo(String tag, Object obj) {
        if (mDebugListener != null) {
            // Stack capture only happens when a debug listener is present.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StackTraceElement currentElement = elements[2];
            // Only the simple class name after the last dot is kept, so class "a.b.Foo" with
            // method "bar" becomes "Foo#bar".
            String methodInfo = currentElement.getClassName().substring(currentElement.getClassName().lastIndexOf(".") + 1) +
                    "#" + currentElement.getMethodName();
            // The listener receives type 0, code 0 and an array holding the method info, the tag
            // and the object, in that order.
            mDebugListener.onDispatch(0, 0, new Object[]{methodInfo, tag, obj});
        }

    }

    public static void logDebugTagged(String tag, String message) {
        mLogger.debug(tag, message);
    }

    public static void logErrorDetail(String tag, String errorMessage, Throwable t) {
        mLogger.error(tag, errorMessage, t);
    }


    public static void logDebugException(String tag, Throwable t) {
        mLogger.debug(tag, t);
    }

    public static void logVerbose(String message) {
        final String TAG = "ChaosDispatch";
        logVerboseTagged(TAG, message);

    }

    public static void logVerboseTagged(String tag, String message) {
        mLogger.info(tag, message);
    }

    public static void logVerboseException(String tag, Throwable t) {
        mLogger.warn(tag, t);
    }

    public static void logWarning(String message) {
        final String TAG = "ChaosDispatch";
        logWarningTagged(TAG, message);

    }

    public static void logWarningTagged(String tag, String message) {
        mLogger.warn(tag, message);
    }

    public static void logWarningException(String tag, Throwable t) {
        mLogger.error(tag, t);
    }

    public static void logError(String message) {
        final String TAG = "ChaosDispatch";
        logErrorTagged(TAG, message);

    }

    public static void logErrorTagged(String tag, String message) {
        mLogger.error(tag, message);
    }

}
