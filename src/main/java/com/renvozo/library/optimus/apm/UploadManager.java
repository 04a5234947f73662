/*
 * Keeps a process-wide list of tracked file uploads started through UploadClient, plus a volatile
 * networkAllowed flag. uploadFile records a path and key pair when tracking is requested, and
 * removePending drops the matching pair. retryPending, triggered from setNetworkAllowed, calls
 * UploadClient.stopUpload for every tracked pair while the flag is true. All list access is
 * synchronized on the list itself.
 */
package com.renvozo.library.optimus.apm;

import android.content.Context;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.mtuploader.UploadClient;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.LinkedList;
import java.util.List;

public class UploadManager {

    private final static List<PendingUpload> pendingUploads = new LinkedList<PendingUpload>();

    private static volatile boolean networkAllowed = false;

    private static void retryPending() {
        if (!networkAllowed) {
            return;
        }
        synchronized (pendingUploads) {
            for (int i = 0; i < pendingUploads.size(); ++i) {
                PendingUpload upload = pendingUploads.get(i);
                if (upload != null) {
                    UploadClient.stopUpload(upload.uploadKey, upload.filePath);
                }
            }
        }
    }

    /**
     * The flag becomes true only when a network is available and Wi-Fi is not connected: Wi-Fi on
     * gives false, mobile data only gives true, and no network gives false. retryPending is not
     * called here.
     */
    public static void updateNetworkState(final Context context) {
        boolean wifiAvailable = NetworkUtils.isWifiConnected(context);
        boolean netAvailable = NetworkUtils.isNetworkAvailable(context);
        networkAllowed = (wifiAvailable ? false : netAvailable);
    }

    public static void setNetworkAllowed(boolean allowed) {
        networkAllowed = allowed;
        retryPending();
    }

    /**
     * A null file path starts nothing. The entry is added before startUpload, so it is already
     * listed when the upload begins.
     */
    public static void uploadFile(boolean trackingAllowed, final MtUploadBean bean) {
        String path = bean.getFile();
        if (path == null) {
            return;
        }
        if (trackingAllowed) {
            synchronized (pendingUploads) {
                pendingUploads.add(new PendingUpload(path, bean.getUploadKey()));
            }
            UploadClient.startUpload(bean);
        } else {
            UploadClient.startUpload(bean);
        }
    }

    /**
     * Only the first entry matching both path and key is removed; the break also keeps the index
     * loop valid after the removal.
     */
    public static void removePending(boolean trackingAllowed, String filePath, String uploadKey) {
        if (filePath == null || uploadKey == null) {
            return;
        }
        if (trackingAllowed) {
            synchronized (pendingUploads) {
                for (int i = 0; i < pendingUploads.size(); ++i) {
                    PendingUpload upload = pendingUploads.get(i);
                    if (upload != null && filePath.equals(upload.filePath) && uploadKey.equals(upload.uploadKey)) {
                        pendingUploads.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the caller asks for the network check and networkAllowed is true;
     * every other combination returns true.
     */
    public static boolean canUpload(boolean needNetworkAvailable) {
        if (needNetworkAvailable && networkAllowed) {
            return false;
        }
        return true;
    }

    private static class PendingUpload {
        String filePath;
        String uploadKey;

        PendingUpload(String path, String key) {
            this.filePath = path;
            this.uploadKey = key;
        }
    }
}
