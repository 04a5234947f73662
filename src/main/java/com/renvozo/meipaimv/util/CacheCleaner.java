/*
 * Measures and clears the app's cache directory and the local database tables, and offers a clear
 * dialog when the media save directory holds too many entries. A lazily created singleton owns the
 * cache directory and a main-thread Handler, while a static two-thread pool runs every disk task
 * off the caller's thread. Size checks run first on the pool and post their result to the main
 * thread, and clearing is then queued back onto the pool. The clearing flag is shared between the
 * dialog path and its dismiss listener and is used to skip opening a dialog while one is showing.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.service.CacheOptService;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.watchdog.hprof.HprofFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class CacheCleaner {

    private static final String logTag = CacheCleaner.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile CacheCleaner instance = null;

    /**
     * Holds the last measured size in bytes. It is written on a pool thread by calculateCacheSize
     * and read in the runnable posted to the main thread, hence volatile.
     */
    private volatile long cacheSize = 0;
    private File cacheDir = null;
    /**
     * True from a successful dialog show until that dialog is dismissed; showClearDialog returns
     * early while it is set.
     */
    private boolean clearing = false;
    /**
     * Shared by all instances and static helpers, and its threads come from CacheThreadFactory.
     * Tasks can run two at a time, which is why clearCacheDir and clearImageCache synchronize on
     * the instance.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2, new CacheThreadFactory());
    private final Handler mainHandler;

    /**
     * The context argument is not kept. The directory is resolved from StoragePathUtil once, so a
     * later change of that path is not picked up.
     */
    private CacheCleaner(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        cacheDir = new File(StoragePathUtil.getCacheDir());
    }

    /**
     * 获得文件夹的大小
     *
     * @param dir File 所要统计大小的文件夹
     * @return long 文件夹的大小
     */
    public static long getDirectorySize(File dir) {
        // Sums file lengths recursively through subdirectories. A missing path, a plain file or an
        // unreadable directory gives a null listing and adds 0. Example: a.txt of 10 bytes plus
        // sub/b.txt of 5 bytes gives 15.
        long size = 0;
        File[] fileList = dir.listFiles();
        if (null != fileList) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    size += getDirectorySize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * The unsynchronized first test keeps later calls lock-free. The second test, inside the lock,
     * stops two threads that both saw null from building two instances.
     */
    public static CacheCleaner getInstance(Context context) {
        if (null == instance) {
            synchronized (CacheCleaner.class) {
                if (null == instance) {
                    instance = new CacheCleaner(context);
                }
            }
        }
        return instance;
    }

    /**
     * Counts the media directory on a pool thread, and showClearDialog then hops to the UI thread
     * itself, so this can be called from the main thread without blocking it.
     */
    public static void showClearDialogIfNeeded(final BaseActivity activity) {
        executor.execute(new NamedTask(logTag) {
            @Override
            public void execute() {
                if (hasTooManyFiles()) {
                    CacheCleaner.getInstance(BaseApplication.getApplication()).showClearDialog(activity);
                }
            }
        });
    }

    /**
     * Deletes each non-empty path in the list on a pool thread, skipping null or empty entries.
     * The callback always gets 0 and runs on the pool thread, not on the main thread.
     */
    public static void deleteFiles(@Nullable final ArrayList<String> files, final SizeCallback callback) {
        executor.execute(new NamedTask(logTag) {
            @Override
            public void execute() {
                if (files != null) {
                    for (String obj : files) {
                        if (!TextUtils.isEmpty(obj)) {
                            File file = new File(obj);
                            com.renvozo.library.util.io.FileUtils.deleteDirectory(file, true);
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * True only when path is a directory with more than count direct children; subdirectories are
     * not descended. A non-directory path throws inside the try, so it is logged and reported as
     * false, and a null listing counts as 0. Example: 1001 entries with count 1000 gives true, and
     * exactly 1000 gives false.
     */
    private static boolean hasMoreFiles(String path, int count) {
        boolean hasMore = false;
        try {
            final File dir = new File(path);
            if (dir.isDirectory()) {
                final File[] files = dir.listFiles();
                int length = files == null ? 0 : files.length;
                if (length > count) {
                    hasMore = true;
                }
            } else {
                throw new IllegalArgumentException("传入的路径必须是文件夹的路径");
            }
        } catch (Exception e) {
            Debug.warn(e);
        }
        return hasMore;
    }

    /**
     * Skips when a dialog is already marked as showing, when the activity is gone, or when the app
     * is in the background. Otherwise the dialog is built and shown on the UI thread.
     */
    private void showClearDialog(final BaseActivity activity) {
        if (clearing) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (AppUtils.isAppInForeground(BaseApplication.getApplication())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
                    builder.setMessage(AppResources.StringResIds.cached_files_clear_hint);
                    // The later button only closes the dialog; the dismiss listener then resets
                    // clearing.
                    builder.setNegativeButton(activity.getString(AppResources.StringResIds.clear_later), new AlertDialogFragment.ItemClickListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // ignore
                        }
                    });
                    builder.setPositiveButton(activity.getString(AppResources.StringResIds.clear_now), new AlertDialogFragment.ItemClickListener() {
                        @Override
                        public void onItemSelected(int index) {
                            startClearService(activity);
                        }
                    });
                    builder.setOnDismissListener(new AlertDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            clearing = false;
                        }
                    });
                    // clearing is set only after show succeeds, so a failed show leaves later
                    // calls free to try again.
                    try {
                        builder.create()
                                .show(activity.getSupportFragmentManager(), AlertDialogFragment.TAG);
                        clearing = true;
                    } catch (Exception e) {
                        Debug.error(e);
                        clearing = false;
                    }
                }
            });
        }
    }

    /**
     * Starts the service through the application context rather than the activity, passing 1 as
     * EXTRA_CLEAR_TYPE.
     */
    private static void startClearService(BaseActivity activity) {
        Intent intent = new Intent(BaseApplication.getApplication(), CacheOptService.class);
        intent.putExtra("EXTRA_CLEAR_TYPE", 1);
        BaseApplication.getApplication().startService(intent);
    }

    /**
     * Synchronized on the instance so that two pool threads never clear the tables at the same
     * time.
     */
    private synchronized void clearImageCache() {
        LocalDataManager.getInstance().clearAllTables();
    }

    /**
     * Empties the cache directory and then removes the heap dump directory if it is stale. It is
     * synchronized for the same reason as clearImageCache.
     */
    private synchronized void clearCacheDir() {
        com.renvozo.library.util.io.FileUtils.deleteDirectory(cacheDir, false);
        clearExpiredCache();
    }

    /**
     * 清理过期文件
     */
    private void clearExpiredCache() {
        // The age comes from the directory's own modification time, not from the files inside it.
        // For a missing path lastModified is 0, and the exists test then stops the delete.
        // Example: a directory last changed eight days ago is deleted, and one changed six days
        // ago is kept.
        final File hprofDir = new File(HprofFileManager.getHprofDir());
        final long lastModified = hprofDir.lastModified();
        if (hprofDir.exists() && System.currentTimeMillis() - lastModified > TimeUnit.DAYS.toMillis(7)) {
            com.renvozo.library.util.io.FileUtils.deleteFile(hprofDir);
        }
    }

    /**
     * The threshold is 1000 direct entries in the media save directory, the same directory
     * VideoCacheUtil uses for its video cache. Any failure is logged and treated as not too many.
     */
    private static boolean hasTooManyFiles() {
        boolean hasTooManyFiles = false;
        try {
            hasTooManyFiles = hasMoreFiles(StoragePathUtil.getMediaSaveDir(), 1000);
        } catch (Exception e) {
            Debug.warn(e);
        }
        return hasTooManyFiles;
    }

    /**
     * Queues the same work as clearCache, the cache directory first and then the database tables,
     * with no callback.
     */
    public void clearAll() {
        executor.execute(new NamedTask(logTag) {
            @Override
            public void execute() {
                clearCacheDir();
                clearImageCache();
            }
        });
    }

    /**
     * Does nothing when the cache directory is missing, and the callback is then never called.
     * Otherwise the size is measured on a pool thread and delivered on the main thread.
     */
    public void calculateCacheSize(final SizeCallback callback) {
        if (null == cacheDir || !cacheDir.exists()) {
            return;
        }
        executor.execute(new NamedTask(logTag) {
            @Override
            public void execute() {
                cacheSize = getDirectorySize(cacheDir);
                if (null != callback) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(cacheSize);
                        }
                    });
                }
            }
        });
    }

    /**
     * The size is measured on the pool and posted to the main thread, and then a second pool task
     * decides. The callback runs on the pool thread with the bytes cleared, or with 0 when the
     * size is below threshold. When the directory is missing it gets 0 at once on the caller's
     * thread. Example: a size of 400 MB with a threshold of 300 MB reports 400 MB, and 200 MB
     * reports 0.
     */
    public void clearIfLarger(final SizeCallback callback, final long threshold) {
        if (null == cacheDir || !cacheDir.exists()) {
            if (null != callback) {
                callback.onResult(0);
            }
            return;
        }
        calculateCacheSize(new SizeCallback() {
            @Override
            public void onResult(final long size) {
                executor.execute(new NamedTask("CacheTaskUtil") {
                    @Override
                    public void execute() {
                        long realClear = 0;
                        if (size >= threshold) {
                            clearCacheDir();
                            clearImageCache();
                            realClear = size;
                        }
                        if (null != callback) {
                            callback.onResult(realClear);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        executor.execute(new NamedTask(logTag) {
            @Override
            public void execute() {
                clearCacheDir();
                clearImageCache();
            }
        });
    }

    /**
     * 300 * 1024 * 1024 is 314,572,800 bytes (300 MiB), which is still within int range before
     * widening to long.
     */
    public void clearIfOverDefault(final SizeCallback callback) {
        clearIfLarger(callback, 300 * 1024 * 1024);
    }

    /**
     * Unlike clearCache, this reports completion. The callback gets 0 on the pool thread after
     * both clears, or at once on the caller's thread when the directory is missing.
     */
    public void clearAllWithCallback(final SizeCallback callback) {
        if (null == cacheDir || !cacheDir.exists()) {
            if (null != callback) {
                callback.onResult(0);
            }
            return;
        }
        executor.execute(new NamedTask(logTag) {
            @Override
            public void execute() {
                clearCacheDir();
                clearImageCache();
                if (null != callback) {
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * Receives a size in bytes; the thread it runs on depends on the calling method.
     */
    public interface SizeCallback {
        void onResult(long size);
    }


    /**
     * Every thread of the pool gets the same name, so they can be picked out in thread dumps.
     */
    static class CacheThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "CacheTaskUtil");
        }

    }

}
