/*
 * Content provider that gathers page lifecycle steps from all processes and derives one app-wide
 * state from them. insert parses key 'pid:hashCode' and routes by path to a handler. The handler
 * updates the shared PageStateRecorder and asks the AppAnalyzer for the new app state. Transitions
 * go out through notifyAppState as change notifications on the 'notify' URI. A stop while the
 * analyzer counts exactly one active page is delayed, and a later start or destroy runs it early;
 * delete on the 'crash' path tears down every page still recorded for the crashed process.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;

import com.renvozo.library.analytics.sdk.db.DbUtils;
import com.renvozo.library.analytics.sdk.entity.Event;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.TaskManager;

public final class ActivityTaskProvider extends ContentProvider {

    /**
     * Static, so page records, analyzer and currentState are shared by every instance of this
     * class in the process.
     */
    private static final PageStateRecorder pageRecorder = new PageStateRecorder();
    private static final AppAnalyzer taskDispatcher = new AppAnalyzer();

    /**
     * Last app state passed to updateAppState; starts at 0.
     */
    private static int currentState = 0;
    /**
     * -1 is what match returns for an unregistered URI, which insert rejects and delete answers
     * with -2.
     */
    private final UriMatcher uriMatcher = new UriMatcher(-1);

    /**
     * The deferred stop that is currently allowed to run, or null; written and cleared under this
     * provider's lock.
     */
    private Runnable pendingInvisibleTask;

    /**
     * Describes the step: page totals before and after, and the page's previous and new state.
     */
    private Uri buildReturnUri(int total, int count, int previous, int current) {
        return Uri.parse(ActivityTaskUris.buildUri(getContext(), "return"))
                .buildUpon()
                .appendQueryParameter("prevSize", String.valueOf(total))
                .appendQueryParameter("nowSize", String.valueOf(count))
                .appendQueryParameter("prevState", String.valueOf(previous))
                .appendQueryParameter("nowState", String.valueOf(current))
                .build();
    }

    private Uri handleCreate(int pid, int hashCode, ContentValues values) {
        final PageStateRecorder pageRecorder = ActivityTaskProvider.pageRecorder;
        final int total = pageRecorder.getTotalCount();
        // Previous state of this page, 0 when it was not recorded yet; e.g. with 3 pages recorded,
        // a new page gives total 3, count 4, previous 0, current 1.
        final int previous = pageRecorder.putValue(pid, hashCode, 1, 0);
        final int count = pageRecorder.getTotalCount();

        PageInfo record = buildTaskRecord(hashCode, total, count, previous, 1, values);

        updateAppState(taskDispatcher.onPageResumed(record));
        return buildReturnUri(total, count, previous, 1);
    }

    private Uri handleSetStartSource(ContentValues values) {
        final int count = pageRecorder.getTotalCount();
        final String startSource = values.getAsString("startSource");

        // Set page total to current and state not change.
        taskDispatcher.setLaunchSource(startSource);
        return buildReturnUri(count, count, 0, 0);
    }

    private PageInfo buildTaskRecord(int hashCode, int total, int count, int previous, int current, ContentValues values) {
        final long time = values.getAsLong("time");
        final String name = values.getAsString("name");
        final String intent = values.getAsString("intent");
        return new PageInfo(total, count, previous, current, hashCode, name, intent, time);
    }

    private void updateAppState(final int pageState) {
        final int preState = currentState;
        currentState = pageState;

        // 0: unchanged, 101..104: known transitions, -1: unexpected transition.
        final int ret;
        // E.g. previous 1 and new 2 gives 102, which is sent out; previous 2 and new 2 gives 0,
        // and nothing is sent.
        if (pageState == preState) {
            ret = 0;
        } else if (preState == 0 && pageState == 1) {
            ret = 101;
        } else if (preState == 1 && pageState == 2) {
            ret = 102;
        } else if (preState == 2 && pageState == 1) {
            ret = 103;
        } else if (preState == 1 && pageState == 0) {
            ret = 104;
        } else {
            ret = -1;
        }

        if (ret == -1) {
            // An unexpected transition is only logged; currentState has already taken the new
            // value.
            Logger.errorFormat("ActivityTaskProvider", "App ChangedState calculate warring with:[%s, %s]", preState, pageState);
        } else {
            Logger.debugFormat("ActivityTaskProvider", "App ChangedState with:[%s, %s]->[%s]", preState, pageState, ret);
            if (ret != 0) {
                notifyAppState(ret);
            }
        }
    }

    private void cancelPendingInvisible(String hint) {
        // The unlocked check skips the lock when nothing is pending; the check is repeated under
        // the lock.
        if (pendingInvisibleTask != null) {
            synchronized (this) {
                if (pendingInvisibleTask != null) {
                    // The scheduled run is cancelled and the stop runs right now instead, so it is
                    // carried out before the caller goes on rather than dropped.
                    TaskManager.getInstance().cancel(pendingInvisibleTask);
                    Logger.infoFormat("ActivityTaskProvider", "PageInvisibleDelayRunnable ahead with:[%s]", hint);
                    pendingInvisibleTask.run();
                }
            }
        }
    }

    private Uri handleDestroy(int pid, int hashCode, ContentValues values) {
        final PageStateRecorder pageRecorder = ActivityTaskProvider.pageRecorder;
        final int total = pageRecorder.getTotalCount();
        // takeValue removes the page, so count is one lower than total when the page was recorded.
        final int previous = pageRecorder.takeValue(pid, hashCode, 0);
        final int count = pageRecorder.getTotalCount();

        // A deferred stop is flushed before the destroy reaches the analyzer.
        cancelPendingInvisible("onDestroy");

        PageInfo record = buildTaskRecord(hashCode, total, count, previous, 0, values);

        updateAppState(taskDispatcher.onPagePaused(record));
        return buildReturnUri(total, count, previous, 0);
    }

    private void notifyAppState(int key) {
        final Context context = getContext();
        if (context != null) {
            Uri notifyUri = Uri.parse(ActivityTaskUris.buildUri(getContext(), "notify"))
                    .buildUpon()
                    .appendQueryParameter("key", String.valueOf(key))
                    .build();
            // AppLifecycleMonitor observes this URI and reads the key; 102 and 103 drive its
            // foreground and background callbacks.
            context.getContentResolver().notifyChange(notifyUri, null);
        }
    }

    private Uri handleStart(int pid, int hashCode, ContentValues values) {
        final PageStateRecorder pageRecorder = ActivityTaskProvider.pageRecorder;
        final int total = pageRecorder.getTotalCount();
        final int previous = pageRecorder.putValue(pid, hashCode, 2, 0);
        final int count = pageRecorder.getTotalCount();

        PageInfo record = buildTaskRecord(hashCode, total, count, previous, 2, values);

        updateAppState(taskDispatcher.onPageStarted(record));
        // Here the pending stop runs only after the start has reached the analyzer.
        cancelPendingInvisible("onStart");
        return buildReturnUri(total, count, previous, 2);
    }

    private Uri handleStop(int pid, int hashCode, ContentValues values) {
        final PageStateRecorder pageRecorder = ActivityTaskProvider.pageRecorder;
        final int total = pageRecorder.getTotalCount();
        final int previous = pageRecorder.putValue(pid, hashCode, 1, 0);
        final int count = pageRecorder.getTotalCount();

        PageInfo record = buildTaskRecord(hashCode, total, count, previous, 1, values);

        // With one active page the stop is held for 1000 ms, and a start within that window makes
        // cancelPendingInvisible run it right after the start is recorded. The recorder is updated
        // at once either way.
        if (taskDispatcher.getActiveCount() == 1) {
            Logger.infoFormat("ActivityTaskProvider", "PageInvisibleDelayRunnable submit with:[%s]", record);
            // The new runnable replaces any pending one in its constructor; the replaced one does
            // nothing when it fires.
            TaskManager.getInstance().schedule(new PageInvisibleDelayRunnable(record), 500 * 2);
        } else {
            updateAppState(taskDispatcher.onPageStopped(record));
        }

        return buildReturnUri(total, count, previous, 1);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        Logger.debugFormat("ActivityTaskProvider", "OnDelete:%s with:%s", match, uri);

        String key = uri.getQueryParameter("key");
        final int pid;
        try {
            pid = Integer.parseInt(key);
            // -2 for pid 0 or a path other than 'crash'; a missing or non-numeric key makes
            // parseInt throw and yields -1.
            if (pid == 0 || match != 5) {
                return -2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }

        final String summary = uri.getQueryParameter("summary");
        final String detail = uri.getQueryParameter("detail");

        // The crash event is written only when both summary and detail are present.
        if (summary != null && detail != null) {
            Event event = new Event.Builder()
                    .setName("crash_info")
                    .setTime(System.currentTimeMillis())
                    .setType(5)
                    .setStatus(1)
                    .addParam("summary", summary)
                    .addParam("detail", detail)
                    .build();
            DbUtils.insert(getContext(), event);
        }

        final int count;
        // A copy, so the handlers below can change the recorder while this loop reads it.
        final SparseIntArray pageEntries = pageRecorder.getPageEntries(pid);
        if (pageEntries != null) {
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            // Crash teardown has no page details, so name and intent are sent empty with the
            // current time.
            values.put("name", "");
            values.put("intent", "");

            count = pageEntries.size();

            for (int i = 0; i < count; i++) {
                final int hashCode = pageEntries.keyAt(i);
                final int state = pageEntries.valueAt(i);
                // State 0 pages are just dropped, started pages (2) are stopped and then
                // destroyed, and pages in state 1 are only destroyed. A stop that gets deferred is
                // run at once by the destroy that follows.
                if (state == 0) {
                    pageRecorder.takeValue(pid, hashCode, 0);
                } else {
                    if (state == 2) {
                        handleStop(pid, hashCode, values);
                    }
                    handleDestroy(pid, hashCode, values);
                }
            }

            // Destroy all page info due to unknown crash.
            Logger.infoFormat("ActivityTaskProvider", "Destroy %s page on crash.", count);

        } else {
            count = 0;
        }

        // Number of pages found for that pid, 0 if none were recorded.
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        Logger.debugFormat("ActivityTaskProvider", "OnAction:%s with:%s", match, uri);

        String keyString = uri.getQueryParameter("key");
        // The key must be 'pid:hashCode' as built by ActivityTaskDispatcher; setStartSource
        // requests parse it too, though only their values are used.
        String[] keyArray = keyString.split(":");
        int pid = Integer.parseInt(keyArray[0]);
        int hashCode = Integer.parseInt(keyArray[1]);

        Uri ret;
        switch (match) {
            case 1:
                ret = handleCreate(pid, hashCode, values);
                break;

            case 2:
                ret = handleDestroy(pid, hashCode, values);
                break;

            case 3:
                ret = handleStart(pid, hashCode, values);
                break;

            case 4:
                ret = handleStop(pid, hashCode, values);
                break;

            case 6:
                ret = handleSetStartSource(values);
                break;

            default:
                throw new UnsupportedOperationException("Unsupported URL " + uri);
        }

        return ret;
    }

    @Override
    public boolean onCreate() {
        Log.i("ActivityTaskProvider", "On Create with pid:" + Process.myPid());

        final String authority = ActivityTaskUris.getAuthority(getContext());

        // Paths under the provider's authority map to the codes switched on in insert and delete.
        uriMatcher.addURI(authority, "create", 1);
        uriMatcher.addURI(authority, "destroy", 2);
        uriMatcher.addURI(authority, "start", 3);
        uriMatcher.addURI(authority, "stop", 4);
        uriMatcher.addURI(authority, "crash", 5);
        uriMatcher.addURI(authority, "setStartSource", 6);
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private class PageInvisibleDelayRunnable implements Runnable {

        private final PageInfo task;

        PageInvisibleDelayRunnable(PageInfo task) {
            this.task = task;
            synchronized (ActivityTaskProvider.this) {
                // Registering itself here makes this the only runnable whose run carries out a
                // stop.
                pendingInvisibleTask = this;
            }
        }

        @Override
        public void run() {
            synchronized (ActivityTaskProvider.this) {
                // A runnable that was replaced, or already run early, sees another value here and
                // returns without stopping.
                if (pendingInvisibleTask != this) {
                    Logger.warn("ActivityTaskProvider", "PageInvisibleDelayRunnable cancel:[Cache isn't self!]");
                    return;
                } else {
                    pendingInvisibleTask = null;
                }
            }
            Logger.debugFormat("ActivityTaskProvider", "PageInvisibleDelayRunnable real operation:[%s]", task);

            int state = taskDispatcher.onPageStopped(task);
            updateAppState(state);
        }
    }
}
