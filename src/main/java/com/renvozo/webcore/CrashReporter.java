/*
 * Subclasses receive a keyed crash message, which TbsManager.reportCrash sends under the key
 * "TBS_CRASH".
 */
package com.renvozo.webcore;

public abstract class CrashReporter {
    public abstract void report(String key, String message);
}
