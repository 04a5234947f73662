/*
 * Wraps the previous default uncaught-exception handler, so a crash whose root cause was thrown
 * inside TBS code is recorded before the process dies. It follows the cause chain to its deepest
 * Throwable and scans that stack for a frame whose class starts with a TBS package prefix. On a
 * match it writes a JSON summary and the current core version into CoreContext storage, where
 * TbsManager reads them on a later init. The previous handler, when one existed, is then called
 * with the unwrapped error.
 */
package com.renvozo.webcore;

import android.content.Context;

import com.renvozo.webcore.log.WebLog;
import com.renvozo.webcore.runtime.CoreContext;
import com.renvozo.webcore.runtime.WebStorage;

import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONObject;

public class TbsCrashHandler implements UncaughtExceptionHandler {
    /**
     * A class name that startsWith either prefix marks the crash as TBS-caused; for example,
     * com.tencent.smtt.sdk.WebView matches the second.
     */
    private static final String[] tbsPackagePrefixes = { "com.tencent.tbs", "com.tencent.smtt" };

    private UncaughtExceptionHandler delegate;

    public TbsCrashHandler(UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }

    /**
     * Whatever handler is current at this moment becomes the delegate, so calling install twice
     * chains two instances.
     */
    public static void install() {
        UncaughtExceptionHandler delegate = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new TbsCrashHandler(delegate));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Throwable errorCause = error;
        boolean tbsInvokeRequired = false;

        // Only the root cause's stack is scanned; frames of the wrapping exceptions are ignored.
        while (errorCause.getCause() != null) {
            errorCause = errorCause.getCause();
        }
        for (StackTraceElement element : errorCause.getStackTrace()) {
            String className = element.getClassName();
            if (className != null || !className.isEmpty()) {
                for (String prefix : tbsPackagePrefixes) {
                    if (className.startsWith(prefix)) {
                        tbsInvokeRequired = true;
                        break;
                    }
                }
                if (tbsInvokeRequired) {
                    break;
                }
            }

        }
        WebLog.debug("find error: tbs[%s],error[%s]", tbsInvokeRequired, errorCause.toString());
        if (tbsInvokeRequired) {
            Context context = CoreContext.getContext();
            WebStorage storage = CoreContext.getStorage();

            // When either is null, nothing is saved and the error goes only to the delegate.
            if (storage != null && context != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("TBS_CORE_VERSION", String.valueOf(TbsManager.getTbsCoreVersion(context)));
                    json.put("TBS_ERROR_MESSAGE", errorCause.toString());
                    json.put("TBS_SDK_VERSION", TbsManager.getTbsSdkVersion(context));
                    json.put("TBS_CORE_OWNER", TbsManager.getCorePackageName(context));
                    // Saved now, because the process is about to die: reportCrash sends the
                    // message on a later init, and that init turns off the core of this version.
                    storage.setCrashMessage(json.toString());
                    storage.setCoreVersion(TbsManager.getTbsCoreVersion(context));
                } catch (Throwable ignored) {

                }
            }
        }
        // Receives the original error, not the root cause, so the previous handler sees the full
        // chain.
        if (delegate != null) {
            delegate.uncaughtException(thread, error);
        }

    }
}
