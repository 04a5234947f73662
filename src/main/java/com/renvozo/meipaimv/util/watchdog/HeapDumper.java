/*
 * Writes an hprof heap dump to the path from HprofFileManager and reports the result with a log
 * line and a toast. dumpHeap always passes true, so only a missing application skips the dump.
 */
package com.renvozo.meipaimv.util.watchdog;

import android.app.Application;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.util.watchdog.hprof.HprofFileManager;

import java.io.File;
import java.io.FileNotFoundException;

public class HeapDumper {
    public static void dumpHeap() {
        dumpHeapIfAllowed(true);
    }

    private static void dumpHeapIfAllowed(boolean allowDumpHeap) {
        Application application = BaseApplication.getApplication();
        if (application != null && allowDumpHeap) {
            File hprofFile = new File(HprofFileManager.getHprofFilePath());
            // Reuses an existing file or creates one. If creation fails, a warning and a toast are
            // shown and no dump is attempted.
            if (hprofFile.exists() || HprofFileManager.createFile(hprofFile.getAbsolutePath())) {
                try {
                    Debug.dumpHprofData(hprofFile.getAbsolutePath());
                    Log.e("GCWatchDog", "内存分析文件已生成，请及时导出!" + "文件路径：" + hprofFile.getAbsolutePath());
                    Toast.makeText(application, "内存分析文件已生成，请及时导出!", Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Log.w("GCWatchDog", "OOM", new FileNotFoundException("创建OOM分析文件失败"));
                Toast.makeText(application, "无法创建堆内存分析文件，请重试。", Toast.LENGTH_LONG).show();
            }
        }
    }
}
