/*
 * Chooses which of several media sources playback uses and moves to another source when sources
 * fail or read too slowly. Each source has its own SourceStatus holding an error count, its latest
 * speed and a slow counter, while the inherited errorCount adds up errors across all sources.
 * onSourceError and updateDelay move currentIndex. applyBestSource copies the chosen source's url,
 * host, bitrate and timeouts from getWaitTime into a DispatchResult. A currentIndex of -1 means no
 * source is usable, and consumeExhausted reports once that error code 3 failed every source at the
 * same time.
 */
package com.renvozo.chaos.playback;

import com.renvozo.chaos.dispatch.DispatchResult;
import com.renvozo.chaos.dispatch.model.MediaSource;
import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.util.ChaosLog;

public class SourceSelector extends SourceStatus {
    private SourceStatus[] sourceStates;
    private MediaSource[] sources;
    private int currentIndex;
    private int maxErrors;
    /**
     * Set only when error code 3 leaves no usable source, and cleared by consumeExhausted.
     */
    private boolean exhausted = false;

    /**
     * 源站选择器
     *
     * @param sources 各源站
     */
    public SourceSelector(MediaSource[] sources) {
        this.sources = sources;
        this.sourceStates = new SourceStatus[sources.length];
        for (int i = 0; i < sourceStates.length; i++) {
            sourceStates[i] = new SourceStatus();
        }
        currentIndex = 0;
        maxErrors = FilterManager.getInstance().getMaxErrors();
        // A source counts as failed once its error count reaches maxErrors; a configured value of
        // zero or less falls back to 3.
        if (maxErrors <= 0) {
            maxErrors = 3;
        }
    }

    /**
     * For any code other than 2, picks the lowest index still under maxErrors, which can be the
     * current source again, or -1 when none is left. For code 2, a slow source, it prefers another
     * source with no errors and no speed result yet (retryDelay 0 or less).
     */
    private void selectNextSource(int errorCode) {
        if (errorCode != 2) {
            for (int i = 0; i < this.sourceStates.length; i++) {
                if (this.sourceStates[i].errorCount < maxErrors) {
                    currentIndex = i;
                    return;
                }
            }
            currentIndex = -1;
        } else {
            for (int i = 0; i < this.sourceStates.length; i++) {
                if (i == currentIndex) {
                    continue;
                }
                SourceStatus sourceStatus = this.sourceStates[i];
                if (sourceStatus.errorCount == 0 && sourceStatus.retryDelay <= 0) {
                    currentIndex = i;
                    return;
                }
            }
            // If no fresh source exists, falls back to source 0 when it is still under the limit;
            // otherwise currentIndex stays unchanged. Example: three sources, current 2, sources 0
            // and 1 already measured, source 0 with one error and maxErrors 3 gives index 0.
            if (sourceStates.length > 0 && currentIndex > 0 && sourceStates[0].errorCount < maxErrors) {
                currentIndex = 0;
            }
        }
    }

    /**
     * 源站异常回调
     *
     * @param errorIndex 异常源站索引
     * @param errorCode  异常码
     * @return 当前源站，可能切换，返回的是新的index指向
     */
    public int onSourceError(int errorIndex, int errorCode) {
        // An index outside the array changes nothing and returns the current choice.
        if (errorIndex < 0 || errorIndex >= sourceStates.length) {
            return currentIndex;
        }
        // Code 3 marks every source as failed, so the total errorCount rises by the number of
        // sources.
        if (errorCode == 3) {
            for (int i = 0; i < sourceStates.length; i++) {
                sourceStates[i].errorCount = maxErrors;
                errorCount++;
            }
        } else {
            sourceStates[errorIndex].errorCount++;
            errorCount++;
        }
        ChaosLog.logError("onError  " + errorCode + " " + errorCount);
        // An error on a source that is no longer current only adds to the counts, because the
        // switch away from it already happened.
        if (currentIndex != errorIndex) { // currentIndex 在之前已经对页面进行错误回报
            return currentIndex;
        }
        selectNextSource(errorCode);
        // With no source left, event 1002 goes out with the failing index.
        if (currentIndex == -1) { // 已经全部坏了, 无可用源站
            if (errorCode == 3) {
                exhausted = true;
            }
            ChaosLog.dispatchEvent(0, 1002, errorIndex);
            return currentIndex;
        }
        // Event type 2 reports a move to another source and type 1 reports staying on the same
        // one; type 1 is skipped for code 2, so a slow source that stays current sends no event.
        if (currentIndex != errorIndex) {
            ChaosLog.logVerbose("onError index: " + errorIndex + " , errorCode : " + errorCode);
            ChaosLog.dispatchEvent(2, errorCode, currentIndex);
        } else {
            if (errorCode == 2) {
                return currentIndex;
            }
            ChaosLog.dispatchEvent(1, errorCode, currentIndex);
        }
        return currentIndex;
    }

    /**
     * 应用最优源站
     *
     * @param dispatchResult 有可用源站时写入其链接及超时设置
     * @return 正值表示所用源站索引；-1表示无可用源站
     */
    public int applyBestSource(DispatchResult dispatchResult) {
        // find best
        int find = currentIndex;
        // With no usable source, dispatchResult is left untouched; any index of 0 or above is
        // filled in and returned.
        if (find < 0) {
            ChaosLog.logVerbose("TOP-QUALITY index: " + find);
            find = -1;
            return find;
        }
        dispatchResult.setIndex(find);
        dispatchResult.setUrl(sources[find].getUrl());
        // The read timeout comes from the configured minimum delay and the connect timeout from
        // the maximum delay.
        dispatchResult.setReadTimeout(getWaitTime(true, find));
        dispatchResult.setConnectTimeout(getWaitTime(false, find));
        dispatchResult.setHost(sources[find].getHost());
        dispatchResult.setBitrateInfo(sources[find].getBitrate());
        ChaosLog.logVerbose("TOP-QUALITY index: " + find + " , url: "
                + sources[find]);
        return find;
    }

    /**
     * 获取等待时长
     *
     * @param readTimeout true，读超时，否则连接超时
     * @param index       源站索引
     * @return 返回等待时长
     */
    public int getWaitTime(boolean readTimeout, int index) {
        // The configured delay is looked up by the error count of currentIndex, not of the index
        // argument.
        int maxErrorCount = 0;
        int waitTime = 0;
        if (currentIndex >= 0 && currentIndex < sourceStates.length) {
            maxErrorCount = sourceStates[currentIndex].errorCount;
            if (readTimeout) {
                waitTime = (int) FilterManager.getInstance().getMinDelay(true, maxErrorCount);
            } else {
                waitTime = (int) FilterManager.getInstance().getMaxDelay(true, maxErrorCount);
            }
        }
        // 延迟时间的配置为零 去使用默认时间
        if (waitTime <= 0) {
            // When no delay is configured, 2000 ms is used unless index is the last source. For
            // the last source, 10000 ms is used only if every earlier source has reached
            // maxErrors. Example: three sources, index 2, sources 0 and 1 at 3 errors and
            // maxErrors 3 gives 10000.
            if (index < sources.length - 1) {
                waitTime = 2000;
            } else {
                boolean hasTryOne = false;
                for (int i = 0; i < index; i++) {
                    if (sourceStates[i].errorCount < maxErrors) {
                        hasTryOne = true;
                        break;
                    }
                }
                if (hasTryOne) {
                    waitTime = 2000;
                } else {
                    waitTime = 10000;
                }
            }
        }
        return waitTime;
    }

    /**
     * 源是否已被耗尽
     *
     * @return true耗尽
     */
    public boolean consumeExhausted() {
        // Reading also clears the flag, so each exhaustion is reported only once.
        boolean exhausted = this.exhausted;
        this.exhausted = false;
        return exhausted;
    }

    /**
     * 记录字节数和耗时，判断是否切换源站
     *
     * @param index       播放源索引号
     * @param readBytes   当前读取字节大小
     * @param spentMilSec 耗时
     * @return false表示已切换源站
     */
    public boolean updateDelay(int index, int readBytes, long spentMilSec) {
        // An index out of range returns false, the same value that signals a switch.
        if (index < 0 || index >= sourceStates.length) {
            return false;
        }
        boolean handled = true;
        // The source's SpeedMeter returns 0 or less until it has a result, and the call then
        // counts as handled.
        int speed = sourceStates[index].retryPolicy.recordAndComputeSpeed(readBytes, spentMilSec);
        if (speed <= 0) { // 尚无测速结果, 不处理
            return true;
        }
        sourceStates[index].retryDelay = speed;
        // A speed under 100 counts as slow, and any faster reading resets the run. Three slow
        // readings in a row raise error code 2, and false is returned only if that moved
        // currentIndex.
        if (sourceStates[index].retryDelay < 100) { // 降太多
            sourceStates[index].slowCount += 1;
            if (sourceStates[index].slowCount >= 3) { // 当累积三次降太多
                sourceStates[index].slowCount = 0;
                int curIndex = currentIndex;
                onSourceError(index, 2);
                if (curIndex != currentIndex) {
                    handled = false; // 让重试
                }
            }
        } else {
            sourceStates[index].slowCount = 0;
        }
        return handled;
    }
}
