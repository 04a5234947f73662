/*
 * Callback that receives each finished upload's statistics.
 */
package com.renvozo.mtuploader.log;

/**
 * Receives the statistics of each finished upload (a JSON text) with the upload's id and key.
 */
public interface UploadLogger {

    void log(String uploadInfo, String uploadId, String uploadKey);
}
