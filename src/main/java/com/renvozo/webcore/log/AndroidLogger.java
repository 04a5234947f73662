/*
 * Writes formatted messages to the Android log under one fixed tag, prefixing each with the simple
 * class name and method of the caller found on the stack. Nothing is written while Logger's shared
 * enabled flag is false.
 */
package com.renvozo.webcore.log;

import android.util.Log;

public class AndroidLogger extends Logger {

    private String simplifyClassName(String cls) {
        // For "a.b.C" this gives "C"; a name without dots is returned whole.
        int index = cls.lastIndexOf(".");
        return index != -1 ? cls.substring(index + 1) : cls;
    }

    private String callerTag() {
        // Frame 4 skips callerTag, printLog or printLogWithTrace, the logX override and the WebLog
        // wrapper, so it names WebLog's caller; a direct call to the logger reports a frame one
        // level further out.
        final int INDEX = 4;
        StackTraceElement caller = new Throwable().getStackTrace()[INDEX];
        String cls = simplifyClassName(caller.getClassName());
        return cls + "#" + caller.getMethodName();
    }

    protected void printLog(int priority, String format, Object... args) {
        if (enabled) {
            String msg = String.format("[%s] %s", callerTag(), String.format(format, args));
            Log.println(priority, "mtwebview", msg);
        }
    }

    @Override
    public void logDebug(String format, Object... args) {
        printLog(Log.DEBUG, format, args);
    }

    @Override
    public void logThrowable(Throwable e) {
        printLogWithTrace(e, Log.ERROR, "error occurred.");
    }

    protected void printLogWithTrace(Throwable e, int priority, String format, Object... args) {
        if (enabled) {
            String msg = String.format("[%s] %s", callerTag(), String.format(format, args));
            Log.println(priority, "mtwebview", msg + "\n" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void logWarnException(Throwable e, String format, Object... args) {
        printLogWithTrace(e, Log.WARN, format, args);
    }

    @Override
    public void logInfo(String format, Object... args) {
        printLog(Log.INFO, format, args);
    }

    @Override
    public void logWarn(String format, Object... args) {
        printLog(Log.WARN, format, args);
    }

    @Override
    public void logError(String format, Object... args) {
        printLog(Log.ERROR, format, args);
    }
}
