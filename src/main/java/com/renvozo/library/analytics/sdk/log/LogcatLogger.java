/*
 * Log sink that prints messages to Android logcat under a prefixed tag when their level is at
 * least minLevel.
 */
package com.renvozo.library.analytics.sdk.log;

import android.util.Log;

class LogcatLogger implements LogSink {

    /**
     * Logger.configure sets this value. The default, Log.ASSERT, prints nothing, because only
     * DEBUG through ERROR have a print case below.
     */
    static int minLevel = 7;

    @Override
    public int getLevel() {
        return minLevel;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level >= minLevel) {
            switch (level) {
                case Log.DEBUG: {
                    Log.d("[TeemoLog]-" + tag, msg);
                    break;
                }
                case Log.INFO: {
                    Log.i("[TeemoLog]-" + tag, msg);
                    break;
                }
                case Log.WARN: {
                    Log.w("[TeemoLog]-" + tag, msg);
                    break;
                }
                case Log.ERROR: {
                    Log.e("[TeemoLog]-" + tag, msg);
                    break;
                }
                default:
                    // do nothing...
                    break;
            }
        }
    }
}
