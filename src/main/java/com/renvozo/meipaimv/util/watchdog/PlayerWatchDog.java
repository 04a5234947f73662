/*
 * Tags player log lines with an id taken from the construction time in milliseconds, so lines from
 * one instance can be grouped. Info and warning messages are logged only when LogManager's level
 * is below 6 and the text is not null.
 */
package com.renvozo.meipaimv.util.watchdog;

import com.renvozo.library.optimus.log.LogManager;

public class PlayerWatchDog {
    private long uniqueId = 0;

    public PlayerWatchDog() {
        uniqueId = System.currentTimeMillis();
    }

    public void logInfo(String text) {
        if (uniqueId > 0 && LogManager.getLevel() < 6 && text != null) {
            LogManager.debug("MTPlayerDog", "uniqueId[" + uniqueId + "]: " + text);
        }
    }

    public void logWarning(String text) {
        if (uniqueId > 0 && LogManager.getLevel() < 6 && text != null) {
            LogManager.error("MTPlayerDog", "uniqueId=" + uniqueId + " : " + text);
        }
    }
}
