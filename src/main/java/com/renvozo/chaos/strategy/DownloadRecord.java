/*
 * Public-field record with no constructor or checks; all three values start at 0.
 */
package com.renvozo.chaos.strategy;

/**
 * One measured download: bytes read, the time it took and when it was recorded.
 */
public class DownloadRecord {
    public int bytes;
    public long millis;
    public long timestamp;
}
