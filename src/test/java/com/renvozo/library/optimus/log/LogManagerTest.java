/*
 * Checks LogManager's global level filter, both on its own static calls and on a LogHelper
 * registered with setLogger. The level is static, so resetLevel puts it back to 0 after each test.
 */
package com.renvozo.library.optimus.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @After
    public void resetLevel() {
        LogManager.setLevel(0);
    }

    @Test
    public void aLineAboveTheLevelPassesAndOneBelowIsFiltered() {
        LogManager.setLevel(3);
        // At level 3, debug is dropped and error passes.
        LogManager.debug("Dog", "filtered");
        LogManager.error("Dog", "kept");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Dog");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("kept", logs.get(0).msg);
    }

    @Test
    public void aRegisteredHelperFollowsTheGlobalLevelAndIsSilentOnceCleared() {
        LogHelper helper = new LogHelper();
        helper.setTag("MLog");
        LogManager.setLogger(helper);
        LogManager.setLevel(2);
        // Of the four calls only info and warn reach the log: log is below level 2, and
        // logThrowable comes after clearLogger.
        helper.log("debug line");
        helper.info("info line", new IllegalStateException("boom"));
        helper.warn("warn line");
        LogManager.clearLogger(helper);
        helper.logThrowable("after clear", new RuntimeException());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MLog");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        // A throwable given to info is appended after a newline, starting with its toString.
        assertTrue(logs.get(0).msg.startsWith("info line\njava.lang.IllegalStateException: boom"));
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals("warn line", logs.get(1).msg);
    }
}
