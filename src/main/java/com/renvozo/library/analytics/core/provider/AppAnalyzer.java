/*
 * Turns page lifecycle callbacks into app foreground and background events and session records.
 * onPageStarted and onPageStopped keep a count of visible pages. When the count goes from 0 to 1,
 * a session is started or resumed and app_start is recorded through LaunchRecorder. When it goes
 * from 1 to 0, app_end is recorded and a session stop row is written at once with a projected
 * time. A StopSessionTask later sets that row's time and clears the session id, unless a new
 * foreground entry first cancels the task and deletes the stop row. onPageResumed and onPagePaused
 * only update the returned state and remember the first page's info.
 */
package com.renvozo.library.analytics.core.provider;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.deviceinfo.RandomUtils;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.TaskManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 应用行为分析。
 */
/* package */ class AppAnalyzer {

    private final AtomicBoolean launchPending = new AtomicBoolean(true);
    private final AtomicBoolean stopPending = new AtomicBoolean(true);
    /**
     * True until the first foreground entry; getAndSet(false) hands true to exactly one app_start,
     * marking it as the first one for this analyzer.
     */
    private final AtomicBoolean firstResumeFlag = new AtomicBoolean(true);
    /**
     * Same one-shot pattern for the first background exit, passed on to recordAppEnd.
     */
    private final AtomicBoolean firstPauseFlag = new AtomicBoolean(true);
    /**
     * Set when startSession creates a new session and consumed by storeLaunchStart, so only the
     * app_start right after a new session reports it.
     */
    private final AtomicBoolean sessionStarted = new AtomicBoolean(false);

    /**
     * Info of a page resumed while no page was counted visible; held softly and cleared when the
     * app goes to background.
     */
    private SoftReference<PageInfo> firstPageInfo;

    private AtomicInteger activeCount = new AtomicInteger(0);
    private final AtomicReference<String> sessionId = new AtomicReference<>(null);

    private final SessionStore sessionStore = new SessionStoreImpl();
    private final LaunchRecorder launchRecorder = new LaunchRecorderImpl();
    /**
     * Stop task waiting to run; startSession takes and cancels it if the app returns before the
     * delay ends.
     */
    private final AtomicReference<StopSessionTask> pendingStopTask = new AtomicReference<>();

    /**
     * Last transition returned by the page callbacks: 2 after entering foreground, 1 after leaving
     * it or on a stage 0 to 1 resume, 0 on a stage 1 to 0 pause.
     */
    private int pageState = 0;
    /**
     * Explicit source for app_start; when null the recorder derives one from the page info. It is
     * reset on each background exit.
     */
    private String launchSource = null;

    private void storeLaunchStart(boolean isLaunch, PageInfo info) {
        final PageInfo firstPageInfo = this.firstPageInfo != null ? this.firstPageInfo.get() : null;
        final boolean hasFirstPageInfo = firstPageInfo != null && !TextUtils.isEmpty(firstPageInfo.info);
        final boolean hasPageStartedInfo = !TextUtils.isEmpty(info.info);
        String pageStartedInfo = info.info;
        // The saved first page's info is used only when the current page has none; for example,
        // empty current info and first page info "a" give "a".
        if (hasFirstPageInfo && !hasPageStartedInfo) {
            pageStartedInfo = firstPageInfo.info;
            Logger.debugFormat("AppAnalyzerImpl", "Override page started info[%s]", pageStartedInfo);
        }
        final boolean sessionStarted = this.sessionStarted.getAndSet(false);
        final long result = launchRecorder.recordAppStart(isLaunch, sessionStarted, info.time, pageStartedInfo,
                launchSource);
        // A non-positive result counts as a failed insert and is only logged.
        if (result <= 0) {
            Logger.error("AppAnalyzerImpl", "Failed store launch start:" + result);
        }
    }

    private void storeLaunchStop(boolean isLaunch, PageInfo info) {
        launchSource = null;
        final long result = launchRecorder.recordAppEnd(isLaunch, info.time, info.info);
        if (result <= 0) {
            Logger.error("AppAnalyzerImpl", "Failed store launch stop:" + result);
        }
    }

    private void startSession(PageInfo info) {
        //如果当前存在延迟停止的会话，则取消会话结束。
        StopSessionTask stopSessionTask = pendingStopTask.getAndSet(null);
        if (stopSessionTask != null) {
            TaskManager.getInstance().cancel(stopSessionTask);
        }
        // Locking on sessionId serializes this check with StopSessionTask.run, so the task cannot
        // clear the id between the read and its reuse here.
        synchronized (sessionId) {
            //如果当前session为null，则插入新的session。否则将之前插入的session end删除。
            String session = sessionId.get();
            if (TextUtils.isEmpty(session)) {
                sessionStarted.set(true);
                session = RandomUtils.generate(32);
                sessionId.set(session);
                Logger.debug("AppAnalyzerImpl", "Start new session:" + session);
                final long result = sessionStore.insertSessionStart(info.time, session);
                if (result <= 0) {
                    Logger.error("AppAnalyzerImpl", "Failed store session start:" + result);
                }
            } else {
                // An existing id means the app came back before the stop task ran; deleting its
                // stop row keeps the same session open.
                sessionStore.deleteSessionStop(session);
            }
        }
    }

    private void scheduleSessionStop(PageInfo info) {
        //如果当前session不为空，则插入session end标志
        if (TextUtils.isEmpty(sessionId.get())) {
            Logger.warn("AppAnalyzerImpl", "Stop warring current session isn't empty!");
        } else {
            // The delay defaults to 10000 and is added to the stop row's time; for example,
            // stopping at 50000 stamps 60000 until the task rewrites it.
            final int delay = AnalyticsContext.getInstance().getSessionConfig().getDelay(10000);
            final long stopTime = info.time;
            final String oldSessionId = sessionId.get();
            final long result = sessionStore.insertSessionStop(stopTime + delay, oldSessionId);
            if (result > 0) {
                //延迟更新session结束时间。如果此间应用重新进入前台，则取消该更新。
                StopSessionTask task = new StopSessionTask(result, oldSessionId);
                pendingStopTask.set(task);
                TaskManager.getInstance().schedule(task, delay);
                Logger.debug("AppAnalyzerImpl", "Stop Session delay:" + delay);
            } else {
                Logger.error("AppAnalyzerImpl", "Stop Session failed:" + oldSessionId);
            }
        }
    }

    /**
     * 用于获取app可见页面总数（即开启了多少个activity）。
     */
    public int getActiveCount() {
        return activeCount.get();
    }

    /**
     * 统计页面状态。
     * <p>
     * 当前没有可见页面时，保存首个打开的页面信息。
     *
     * @return 返回当前状态
     */
    public int onPageResumed(PageInfo info) {
        if (info.fromStage == 0 && info.toStage == 1) {
            this.launchPending.getAndSet(false);
            pageState = 1;
        }
        if (firstPageInfo == null && activeCount.get() == 0 && !TextUtils.isEmpty(info.info)) {
            firstPageInfo = new SoftReference<>(info);
            Logger.debugFormat("AppAnalyzerImpl", "Save first opened PageInfo[%s]", info);
        }
        return pageState;
    }

    public void setLaunchSource(String source) {
        this.launchSource = source;
    }

    /**
     * 统计页面状态。
     *
     * @return 返回当前状态
     */
    public int onPagePaused(PageInfo info) {
        if (info.toStage == 0 && info.fromStage == 1) {
            stopPending.getAndSet(false);
            pageState = 0;
        }
        return pageState;
    }

    /**
     * 统计可见页面。
     *
     * @return 返回当前状态，刚转入前台时为2
     */
    public int onPageStarted(PageInfo info) {
        //计数加1 ，对于计数从0->1，表示应用进入前台。则触发“应用进入前台”事件
        if (activeCount.incrementAndGet() == 1) {
            final boolean firstResumed = firstResumeFlag.getAndSet(false);
            //开启session，需在start launch之前，launch会读取session开始标志。
            startSession(info);
            storeLaunchStart(firstResumed, info);

            pageState = 2;
        }
        return pageState;
    }

    /**
     * 统计可见页面。并处理“app退到后台”事件。
     *
     * @return 返回当前状态，刚退到后台时为1
     */
    public int onPageStopped(PageInfo info) {
        //计数减1,对于计数从1->0，表示应用退到后台。则触发“应用退到后台”事件
        if (activeCount.decrementAndGet() == 0) {
            // Cleared so that the next foreground entry can save a fresh first page.
            firstPageInfo = null;
            storeLaunchStop(firstPauseFlag.getAndSet(false), info);
            scheduleSessionStop(info);
            pageState = 1;
        }
        return pageState;
    }

    /**
     * 用于延迟创建session结束
     * <p>
     * 如果延迟时间内应用重新进入前台，该task会被取消。
     *
     * @see AppAnalyzer#startSession(PageInfo)
     */
    private class StopSessionTask implements Runnable {
        /**
         * Holds the row id returned by insertSessionStop, passed to updateSessionEndTime as the
         * event id.
         */
        private long stopTime;
        private String sessionId;

        StopSessionTask(long stopTime, String sessionId) {
            this.stopTime = stopTime;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            // Cleared first so that a later startSession does not try to cancel a task that has
            // already run.
            pendingStopTask.set(null);
            synchronized (AppAnalyzer.this.sessionId) {
                final String currentSessionId = AppAnalyzer.this.sessionId.get();
                // Acts only on the session this task was scheduled for. The row's time becomes the
                // current time, and the cleared id makes the next foreground entry start a new
                // session.
                if (TextUtils.equals(sessionId, currentSessionId)) {
                    AppAnalyzer.this.sessionId.set(null);
                    sessionStore.updateSessionEndTime(stopTime, System.currentTimeMillis(), sessionId);
                }
            }
        }
    }
}
