/*
 * Runs one of three cache-cleaning jobs chosen by the EXTRA_CLEAR_TYPE int extra and calls
 * stopSelf from that job's completion callback. Type 1 clears the whole cache and, while the app
 * is in the foreground, shows a toast and sends a permission-protected broadcast. Type 2 deletes
 * the paths listed in EXTRA_FILE_LIST. Any other value, including a missing extra read as 0,
 * clears only when the cache exceeds a default limit. The return value comes from Service's
 * default onStartCommand.
 */
package com.renvozo.meipaimv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.CacheCleaner;

import java.util.ArrayList;

public class CacheOptService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // A null intent can arrive when the system restarts the service; with no extras to read,
        // nothing is cleaned.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        final int clearType = intent.getIntExtra("EXTRA_CLEAR_TYPE", 0);
        switch (clearType) {
            case 1:
                CacheCleaner.getInstance(BaseApplication.getApplication()).clearAllWithCallback(new CacheCleaner.SizeCallback() {
                    @Override
                    public void onResult(long totolLens) {

                        try {
                            // The toast and broadcast are skipped while the app is in the
                            // background, but stopSelf below still runs.
                            if (AppUtils.isAppInForeground(BaseApplication.getApplication())) {
                                String msg = getString(AppResources.string.cached_files_cleared);
                                ToastUtils.showToast(msg, Toast.LENGTH_SHORT);

                                Intent clearFinished = new Intent("com.renvozo.meipaimv.action_finish_clear_cache");
                                // Only receivers that hold the named permission receive the finish
                                // broadcast.
                                sendBroadcast(clearFinished, "com.renvozo.youyanvideo.receiver.permission");
                            }

                        } catch (Exception e) {
                            Debug.w(e);
                        }
                        // stopSelf sits outside the try block, so the service stops even if the
                        // toast or broadcast throws.
                        stopSelf();
                    }
                });
                break;

            case 2:
                ArrayList<String> filesList = intent.getStringArrayListExtra("EXTRA_FILE_LIST");
                // With a null list no deletion starts and no callback is registered, so nothing
                // calls stopSelf for this start.
                if(filesList != null){
                    CacheCleaner.deleteFiles(filesList, new CacheCleaner.SizeCallback() {
                        @Override
                        public void onResult(long totolCount) {
                            stopSelf();
                        }
                    });
                }
                break;
            default:
                CacheCleaner.getInstance(BaseApplication.getApplication()).clearIfOverDefault(new CacheCleaner.SizeCallback() {
                    @Override
                    public void onResult(long totolLens) {
                        stopSelf();
                    }
                });
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
