/*
 * Times one playback from player callbacks. onPlay stamps a realtime start, and onPause then
 * records the time to the first frame once. Each buffering start and end is stored as a stall or
 * seek segment with its real length. Positions from onProgress, onCacheLength and onCacheRead add
 * to totalStallMs through accumulateStall, and onCacheRead closes any open buffering and stores
 * the final times in seconds. stateCode holds the latest state as a small integer.
 */
package com.renvozo.chaos.playback.stats;

import android.os.SystemClock;
import android.util.Pair;

import com.renvozo.chaos.playback.SourceListener;
import com.renvozo.chaos.util.ChaosLog;

import java.util.ArrayList;

/**
 * 获取播放的耗时
 */
public class PlayTimeStats implements SourceListener {

    private int phase;
    private int playedSec;
    private int durationSec;
    private int firstFrameMs;
    private int elapsedMs;
    /**
     * Each segment pairs a position in seconds with the buffering length in realtime milliseconds.
     */
    private ArrayList<Pair<Integer, Integer>> stallSegments;
    private ArrayList<Pair<Integer, Integer>> seekSegments;
    private ArrayList<Pair<Integer, String>> eventLog;
    private long totalStallMs; //总缓冲时长
    private long lastPositionMs;  //最近一次A/V同步位置
    private long startRealtime; //播放开始，取realtime
    private long stallStartRealtime;
    private int bufferStartSec; //A/V同步位置
    private int seekPositionSec; //缓冲开始seek时用
    private String sourceName;
    private String sourceUrl;
    private int stateCode;

    public PlayTimeStats() {
        phase = 1;
        playedSec = -1;
        durationSec = -1;
        firstFrameMs = -1;
        stallSegments = new ArrayList<>();
        seekSegments = new ArrayList<>();
        eventLog = new ArrayList<>();
        stateCode = -1;
        totalStallMs = 0;
        startRealtime = -1;
        stallStartRealtime = -1;
        seekPositionSec = -1;
        lastPositionMs = 0;
    }

    /**
     * Does nothing unless buffering is open. On success stateCode becomes 2 after a seek and 1
     * after a stall, and on failure it becomes 3; both positions are then reset.
     */
    private void endBuffering(boolean succ) {
        if (stallStartRealtime != -1) {
            int curRealtime = (int) (SystemClock.elapsedRealtime() - stallStartRealtime);
            stallStartRealtime = -1;
            // Any earlier onProgress sets seekPositionSec, e.g. a call at 12500 ms stores (12,
            // length) in seekSegments instead of stallSegments.
            if (seekPositionSec > 0) {
                seekSegments.add(new Pair<>(seekPositionSec, curRealtime));
            } else {
                stallSegments.add(new Pair<>(bufferStartSec, curRealtime));
            }

            if (succ) {
                if (seekPositionSec > 0) {
                    stateCode = 2;
                } else {
                    stateCode = 1;
                }
            } else {
                stateCode = 3;
            }
            seekPositionSec = -1;
            bufferStartSec = -1;
        }
    }

    /**
     * 只累加超出上次记录位置的时长
     */
    private void accumulateStall(long curTime) {
        // Example: with lastPositionMs 5000, curTime 8000 adds 3000, while curTime 4000 adds
        // nothing.
        if (curTime > lastPositionMs) {
            totalStallMs += (curTime - lastPositionMs);
        }
    }

    @Override
    public void onCacheLength(long time) {
        accumulateStall(time);
        ChaosLog.logDebug("onRestart " + time + " " + totalStallMs + " " + lastPositionMs);
        // Resetting to 0 makes the next accumulation count from the start of the stream.
        lastPositionMs = 0;
    }

    @Override
    public void onCacheProgress(long time, int errorCode, int errorExtra) {
        phase = 2;
        String info = errorCode + "," + errorExtra;
        // The key is the time in whole seconds and the value is "code,extra".
        eventLog.add(new Pair<>((int) (time / 1000), info));
        stateCode = 4;
    }

    @Override
    public void onProgress(long time, long curRealPos) {
        seekPositionSec = (int) (time / 1000);
        // The gap is measured to curRealPos, while time becomes the new reference point.
        accumulateStall(curRealPos);
        lastPositionMs = time;
    }

    @Override
    public void setSourceInfo(String name, String url) {
        sourceName = name;
        sourceUrl = url;
    }

    @Override
    public void onPlay() {
        startRealtime = SystemClock.elapsedRealtime();
        stateCode = 0;
    }

    @Override
    public void onBufferingStart(long time) {
        stallStartRealtime = SystemClock.elapsedRealtime();
        bufferStartSec = (int) (time / 1000);
        stateCode = 1;
    }

    @Override
    public void onCacheRead(long durationTime, long currentTime) {
        accumulateStall(currentTime);
        endBuffering(true);
        playedSec = (int) (durationTime / 1000);
        durationSec = (int) (currentTime / 1000);
        // Measured from the timestamp set by onPlay.
        elapsedMs = (int) (SystemClock.elapsedRealtime() - startRealtime);
        ChaosLog.logDebug("onStopPlay " + durationTime + " " + currentTime + "  "
                + lastPositionMs + " " + totalStallMs + " " + elapsedMs + " " + firstFrameMs);
    }

    @Override
    public void onPause() {
        // The first-frame time is taken only after onPlay, and only once.
        if (startRealtime != -1) {
            if (firstFrameMs == -1) {
                // first frame rendered time
                firstFrameMs = (int) (SystemClock.elapsedRealtime() - startRealtime);
                stateCode = 3;
            }
        }
    }

    @Override
    public void onBufferingEnd() {
        endBuffering(false);
    }
}
