/*
 * Decides whether the calling process is the app's main process by finding its own pid in the
 * running-process list and comparing that process's name with the package name.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // A secondary process name such as the package name plus ":remote" differs
                    // from the package name, so it gives false.
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        // When there is no ActivityManager, no process list, or the pid is not in the list, the
        // answer is true, so work guarded by this check still runs.
        return true;
    }
}
