/*
 * Collects timing data for one API request in public fields that callers fill in, then writes it
 * as a single line through log.
 */
package com.renvozo.meipaimv.util.watchdog;

import android.util.Log;

import com.renvozo.library.optimus.log.LogManager;
import com.renvozo.meipaimv.util.debug.DebugFlags;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiRequestRecord {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    public long userStartTime;
    public long threadPoolStartTime;
    public String threadPoolInfo;
    public long gsonDuration;
    public long httpStartTime;
    public long httpEndTime;

    public String url;
    public boolean failed;

    public void log() {
        // Uses LogManager when its level is below 6. Otherwise, android Log is used only when
        // DebugFlags reports a debug build.
        if (LogManager.getLevel() < 6) {
            LogManager.debug("MeipaiAPI", this.toString());
        } else if (DebugFlags.isDebug()) {
            Log.d("MeipaiAPI", this.toString());
        }
    }

    @Override
    public String toString() {
        String status = failed ? "Failed" : "OK";
        // Timestamps of 0 or less print as "unknown".
        String st1 = userStartTime > 0 ? dateFormat.format(new Date(userStartTime)) : "unknown";
        String st2 = threadPoolStartTime > 0 ? dateFormat.format(new Date(threadPoolStartTime)) : "unknown";
        // httpDuration is end minus start, for example 1500 and 1820 give 320. If either value is
        // unset, the result is meaningless.
        return "url[" + url + "],status[" + status + "]" + ":" +
                "(1)userSt:" + st1 + "; " +
                "(2)threadPoolSt:" + st2 + "; " +
                "(3)threadPoolInfo:" + threadPoolInfo + "; " +
                "(4)gsonWork:" + gsonDuration + ";" +
                "(5)httpDuration:" + (httpEndTime - httpStartTime);
    }
}
