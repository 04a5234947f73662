/*
 * Keeps a sliding window of recent downloads, each with a byte count, a duration and the time it
 * was added, along with running totals. getDownloadSpeed first drops records older than five
 * minutes and then computes a speed from what remains. Separately, per-URL result counters are
 * keyed by the URL's hash code and held in a map capped at eight entries: a codec that passes
 * StrategyUrls.isH265 counts as a success and one that passes isH264 counts as a failure. A
 * null-rejecting string key-value store sits alongside. addRecord and getDownloadSpeed are
 * synchronized and share the record list and totals.
 */
package com.renvozo.chaos.strategy;

import android.text.TextUtils;

import com.renvozo.chaos.StrategyUrls;
import com.renvozo.chaos.util.ChaosLog;
import com.renvozo.chaos.util.UrlUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedMonitorImpl implements FilterConfig {

    /**
     * Running totals always equal the sums over records, so computing a speed never rescans the
     * list.
     */
    private long totalBytes = 0L;
    private long totalMillis = 0L;
    /**
     * Oldest first, because addRecord appends at the tail and both eviction paths remove from the
     * head.
     */
    private LinkedList<DownloadRecord> records = new LinkedList<>();

    /**
     * Insertion-ordered, so putting a ninth key drops the key inserted earliest; re-putting an
     * existing key keeps its original position.
     */
    final private LinkedHashMap<Integer, UrlStats> urlStats = new LinkedHashMap<Integer, UrlStats>(8) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 8;
        }
    };

    /**
     * Incremented only by recordSuccess, when the URL has no entry or both of its counters are
     * zero; nothing ever decrements it, including map eviction.
     */
    private volatile int urlCount = 0;

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private static class UrlStats {
        public short successCount = 0;
        public short failCount = 0;
    }

    /**
     * Five minutes is 300000 ms: a record stamped at 1000 expires once the clock passes 301000.
     */
    private boolean isExpired(long time) {
        return (time + 1000 * 60 * 5 < System.currentTimeMillis());
    }

    private void recordSuccess(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Distinct URLs with equal hash codes share one entry.
        UrlStats stats = urlStats.get(url.hashCode());
        if (stats != null) {
            if (stats.failCount == 0 && stats.successCount == 0) {
                urlCount++;
            }
        } else {
            urlCount++;
        }

        if (stats == null) {
            stats = new UrlStats();
        }

        stats.successCount++;
        urlStats.put(url.hashCode(), stats);
    }

    private void evictExpired() {
        // Stops at the first unexpired record, since timestamps rise along the list.
        while (records.size() > 0) {
            DownloadRecord dr = records.getFirst();
            if (!isExpired(dr.timestamp)) {
                break;
            }
            totalBytes -= dr.bytes;
            totalMillis -= dr.millis;
            records.removeFirst();
        }
    }

    @Override
    public int getUrlCount() {
        return urlCount;
    }

    @Override
    public synchronized void addRecord(int bytes, long millis) {
        final DownloadRecord dr = new DownloadRecord();
        dr.bytes = bytes;
        dr.millis = millis;
        dr.timestamp = System.currentTimeMillis();
        totalBytes += bytes;
        totalMillis += millis;
        records.add(dr);

        // On the 101st add the oldest record leaves and its values are subtracted from the totals.
        if (records.size() > 100) {
            final DownloadRecord removed = records.removeFirst();
            totalBytes -= removed.bytes;
            totalMillis -= removed.millis;
        }
    }

    @Override
    public void recordResult(String url, String codec) {
        // Codecs that match neither isH265 nor isH264 leave the stats untouched.
        if (TextUtils.isEmpty(codec)) {
            return;
        }

        if (StrategyUrls.isH265(codec)) {
            recordSuccess(url);
        } else if (StrategyUrls.isH264(codec)) {
            UrlStats stats = urlStats.get(url.hashCode());
            if (stats == null) {
                stats = new UrlStats();
            }
            stats.failCount++;
            urlStats.put(url.hashCode(), stats);
        }
    }

    @Override
    public int[] getUrlStats(String url) {
        UrlStats stats = urlStats.get(url.hashCode());
        // Short counters are widened into {successCount, failCount}; an unknown URL yields {0, 0}.
        return (stats == null) ?
                new int[] {0, 0} : new int[] {stats.successCount, stats.failCount};
    }

    @Override
    public synchronized int getDownloadSpeed() {
        // Expired records are dropped before reading the totals, so the speed reflects only the
        // last five minutes.
        evictExpired();

        int speedBps = UrlUtils.calcSpeed(totalBytes, totalMillis) * 8;
        ChaosLog.logDebug("recent downloadSpeed " + speedBps);

        return speedBps;
    }

    @Override
    public void put(String key, String value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    @Override
    public String get(String key) {
        String value = key == null ? null : values.get(key);
        // An absent or null key yields "" rather than null.
        return value == null ? "" : value;
    }
}
