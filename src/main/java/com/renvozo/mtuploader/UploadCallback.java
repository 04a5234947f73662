/*
 * Every method is an empty default, so a subclass overrides only the events it needs. The
 * onUpload* and onRequestFailed set is for the app; the short names are for the service.
 */
package com.renvozo.mtuploader;

/**
 * Callback of one upload. The app's side (set on the bean handed to UploadClient) hears the
 * onUpload* and onRequestFailed events that UploadClient relays; inside MtUploadService the bean
 * carries the service's own callback, which the uploaders and the token step call through the
 * short names. Each side overrides the events it wants.
 */
public abstract class UploadCallback {

    public void onUploadStart(String id) {
    }

    /**
     * percent: upload progress as a whole percentage.
     */
    public void onUploadProgress(String id, int percent) {
    }

    /** The upload is tried again; count is the number of failures so far. */
    public void onUploadRetry(String id, int count) {
    }

    public void onUploadFailed(String id, int code, String message) {
    }

    /** The upload token could not be had. */
    public void onRequestFailed(String id, int code, String message) {
    }

    /** message: the upload host's answer, a JSON with the stored file's "key" and "hash". */
    public void onUploadSuccess(String id, String message) {
    }

    public void onStart(String id) {
    }

    public void onProgress(String id, int percent) {
    }

    public void onSuccess(String id, String message) {
    }

    public void onError(String id, int code, String message) {
    }

    /**
     * status: a status code reported during the upload.
     */
    public void onStatus(String id, int status) {
    }

    public void onFail(String id, int code, String message) {
    }
}
