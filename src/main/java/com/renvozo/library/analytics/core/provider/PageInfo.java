/*
 * Immutable record of one page transition: page counts before and after, the stage moved from and
 * to, a code, the page name, the intent's text and the time. toString gives a one-line form for
 * logs, for example "PageInfo{Main 1->2 pages 0->1 time=... info=...}".
 */
package com.renvozo.library.analytics.core.provider;

/**
 * One page transition as the task provider saw it.
 */
final class PageInfo {

    final int totalBefore;
    final int totalAfter;
    final int fromStage;
    final int toStage;
    final int code;
    final String name;
    /**
     * The intent's text form (IntentInfo.describe).
     */
    final String info;
    final long time;

    PageInfo(int totalBefore, int totalAfter, int fromStage, int toStage, int code, String name, String info,
             long time) {
        this.totalBefore = totalBefore;
        this.totalAfter = totalAfter;
        this.fromStage = fromStage;
        this.toStage = toStage;
        this.code = code;
        this.name = name;
        this.info = info;
        this.time = time;
    }

    @Override
    public String toString() {
        return "PageInfo{" + name + " " + fromStage + "->" + toStage + " pages " + totalBefore + "->" + totalAfter
                + " time=" + time + " info=" + info + '}';
    }
}
