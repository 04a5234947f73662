/*
 * Writes a heap dump of the running process and reports progress with toasts. exportHprof checks
 * the storage write permission, refuses to start while another export is running, and builds the
 * file path on the calling thread. An AsyncTask writes the dump in the background, and its
 * onPostExecute shows the path and clears the shared exporting flag on the main thread.
 */
package com.renvozo.meipaimv.community.test;

import android.os.AsyncTask;
import android.os.Debug;
import android.os.Environment;
import android.widget.Toast;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.mtpermission.MTPermission;

import java.io.File;
import java.io.IOException;

/**
 * 将 HPROF 文件导出到 SD 卡的 dumps 目录
 */
public class HprofDumper {

    /**
     * Set just before the background task starts and cleared in onPostExecute; while it is true,
     * further calls only show a toast and return.
     */
    private static boolean exporting;

    public static void exportHprof() {
        final boolean hasStoragePermission = MTPermission.hasPermission(MeiPaiApplication.getApplication(),
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        if (!hasStoragePermission) {
            Toast.makeText(MeiPaiApplication.getApplication(), "当前没有SD卡权限，请先点击拍摄按钮进行授权", Toast.LENGTH_SHORT).show();
            return;
        }
        if (exporting) {
            Toast.makeText(MeiPaiApplication.getApplication(), "已经在导出HPROF文件了，请稍候...", Toast.LENGTH_SHORT).show();
            return;
        } else exporting = true;
        Toast.makeText(MeiPaiApplication.getApplication(), "开始导出HPROF文件，请稍候...", Toast.LENGTH_SHORT).show();

        final File dumpsDir = new File(Environment.getExternalStorageDirectory(), "dumps");
        // The result of mkdir is not checked, so a directory that cannot be created only shows up
        // later as a failed dump.
        if (!dumpsDir.exists()) dumpsDir.mkdir();

        // The millisecond timestamp keeps names distinct between exports, e.g.
        // dumps/dump_123456.hprof.
        final String dumpPath = new File(dumpsDir, "dump_" + System.currentTimeMillis() + ".hprof").getAbsolutePath();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                    // Debug.dumpHprofData blocks while the heap is written, which is why it runs
                    // here on the background thread; both exceptions are only printed.
                    Debug.dumpHprofData(dumpPath);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Toast.makeText(MeiPaiApplication.getApplication(), "导出成功！文件已存储在 " + dumpPath, Toast.LENGTH_LONG).show();

                exporting = false;
            }
        }.execute();
    }

}
