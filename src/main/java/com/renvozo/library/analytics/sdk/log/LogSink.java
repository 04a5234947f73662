/*
 * A log destination that reports its level and receives tagged messages.
 */
package com.renvozo.library.analytics.sdk.log;

interface LogSink {

    int getLevel();

    void log(int level, String tag, String msg);
}
