/*
 * Base for camera implementations. Subclasses register per-camera records through addCameraInfo
 * and the front and back setters, and they set openedCameraInfo directly. They run camera work on
 * a dedicated HandlerThread through post, postDelayed and removeCallbacks. They report each step
 * through the notify methods. Each notify method calls every listener in the order added, on
 * whichever thread calls it, and stops at the first listener that throws.
 */
package com.renvozo.library.camera.base;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.base.params.CameraParamsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera core: the device's cameras, the worker thread that camera work is posted to, and the
 * listeners told of each step. Listeners are called on the worker thread, except for steps made
 * directly on the caller's thread (parameters committed, surface set).
 */
public abstract class CameraBase {
    /**
     * This field is written by subclasses and starts as null. getOpenedCameraInfo only reads it.
     */
    @Nullable
    protected OpenedCameraInfo openedCameraInfo;
    /**
     * Holds every camera record a subclass registers and is searched by getCameraInfo. Duplicate
     * ids are not rejected.
     */
    private final List<OpenedCameraInfo> cameraInfos = new ArrayList<>();
    /**
     * The front and back records are kept apart from the list, so callers reach them without a
     * search. Each stays null until its setter is called.
     */
    private OpenedCameraInfo frontCameraInfo;
    private OpenedCameraInfo backCameraInfo;
    /**
     * The list is copy-on-write, so each notification iterates a snapshot. A listener that adds or
     * removes listeners during a callback affects only later notifications and causes no
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The handler is bound to the looper of the thread started in the constructor. Everything
     * posted here runs on that one thread, one runnable at a time.
     */
    private final Handler handler;

    protected CameraBase() {
        // The thread is started at once so that its looper exists before the Handler is built.
        // getLooper waits until the thread has prepared the looper.
        HandlerThread thread = new HandlerThread("MTCameraThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Told of the camera's steps; each method does nothing unless overridden.
     */
    public interface Listener {
        default void onCameraOpened(@NonNull CameraBase camera, @NonNull OpenedCameraInfo info) {
        }

        default void onCameraOpenFailed(@NonNull CameraBase camera, @NonNull MTCamera.CameraError error) {
        }

        default void onCameraClosed(@NonNull CameraBase camera) {
        }

        default void onCameraError(@NonNull CameraBase camera, @NonNull MTCamera.CameraError error) {
        }

        default void onCameraPrepared(@NonNull CameraBase camera) {
        }

        default void onFlashModeChanged(@NonNull CameraBase camera, @NonNull MTCamera.FlashMode flashMode) {
        }

        default void onFocusModeChanged(@NonNull CameraBase camera, @NonNull MTCamera.FocusMode focusMode) {
        }

        default void onPreviewSizeChanged(@NonNull CameraBase camera, @NonNull MTCamera.PreviewSize previewSize) {
        }

        default void onPictureSizeChanged(@NonNull CameraBase camera, @NonNull MTCamera.PictureSize pictureSize) {
        }

        default void onBeforeStartPreview(@NonNull CameraBase camera) {
        }

        default void onAfterStartPreview(@NonNull CameraBase camera) {
        }

        default void onBeforeStopPreview(@NonNull CameraBase camera) {
        }

        default void onAfterStopPreview(@NonNull CameraBase camera) {
        }

        /**
         * data is the same array passed to notifyPreviewFrame, with no copy made, so every
         * listener sees, and can change, one shared buffer.
         */
        default void onPreviewFrame(@NonNull CameraBase camera, byte[] data) {
        }

        default void onAutoFocusStart(@NonNull CameraBase camera) {
        }

        default void onAutoFocusSuccess(@NonNull CameraBase camera) {
        }

        default void onAutoFocusFailed(@NonNull CameraBase camera) {
        }

        default void onAutoFocusCanceled(@NonNull CameraBase camera) {
        }

        default void onBeforeTakePicture(@NonNull CameraBase camera) {
        }

        default void onShutter(@NonNull CameraBase camera) {
        }

        /**
         * All listeners receive the same PictureData object. Its data array is public, so a
         * listener that changes it affects the listeners called after it.
         */
        default void onPictureTaken(@NonNull CameraBase camera, @NonNull MTCamera.PictureData pictureData) {
        }

        default void onTakePictureFailed(@NonNull CameraBase camera) {
        }

        default void onAfterTakePicture(@NonNull CameraBase camera) {
        }
    }

    public void addListener(Listener listener) {
        // The same listener can be added twice, and it is then called twice per notification.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        // Removes one occurrence of the listener. A listener that is not present is ignored.
        listeners.remove(listener);
    }

    public abstract void openCamera(String cameraId);

    /**
     * Opens the camera once the camera opened before has been closed, failing with
     * {@link MTCamera.CameraError#OPEN_CAMERA_TIMEOUT} when that takes longer than the timeout.
     */
    public abstract void openCameraWithTimeout(String cameraId, long timeout);

    public abstract boolean isCameraOpened();

    public abstract void closeCamera();

    public abstract void setPreviewDisplay(SurfaceHolder holder);

    public abstract void setPreviewTexture(SurfaceTexture surface);

    public abstract void setDisplayOrientation(int degrees);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void triggerAutoFocus(List<MTCamera.MeteringArea> focusingAreas, @Nullable List<MTCamera.MeteringArea> meteringAreas);

    public abstract void takePicture(int orientation, boolean needMediaEnhance, boolean playShutterSound);

    public abstract CameraParamsBuilder getParamsBuilder();

    /**
     * Stays null until a subclass calls setFrontCameraInfo.
     */
    @Nullable
    public OpenedCameraInfo getFrontCameraInfo() {
        return frontCameraInfo;
    }

    @Nullable
    public OpenedCameraInfo getBackCameraInfo() {
        return backCameraInfo;
    }

    @Nullable
    public OpenedCameraInfo getOpenedCameraInfo() {
        return openedCameraInfo;
    }

    protected void addCameraInfo(OpenedCameraInfo info) {
        // Appends without checking ids. getCameraInfo returns the first registered record whose id
        // matches.
        cameraInfos.add(info);
    }

    protected void setFrontCameraInfo(OpenedCameraInfo info) {
        frontCameraInfo = info;
    }

    protected void setBackCameraInfo(OpenedCameraInfo info) {
        backCameraInfo = info;
    }

    @Nullable
    protected OpenedCameraInfo getCameraInfo(String cameraId) {
        // A linear search that compares string ids with equals. For example, "1" finds the record
        // built with index 1. A null or unknown id returns null.
        for (OpenedCameraInfo info : cameraInfos) {
            if (info.getCameraId().equals(cameraId)) {
                return info;
            }
        }
        return null;
    }

    protected void post(Runnable runnable) {
        // The runnable is queued behind earlier posts and runs on the camera thread. The boolean
        // that Handler.post returns is not used.
        handler.post(runnable);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        // The runnable runs on the camera thread after at least delayMillis. Keep the same
        // runnable instance to cancel it later through removeCallbacks.
        handler.postDelayed(runnable, delayMillis);
    }

    protected void removeCallbacks(Runnable runnable) {
        // Drops the pending posts of this exact runnable instance. A run that has already started
        // is not stopped.
        handler.removeCallbacks(runnable);
    }

    protected void notifyCameraOpened(OpenedCameraInfo info) {
        // Like every notify method, this calls the listeners synchronously on the current thread.
        // An exception from one listener leaves the loop, so the listeners after it are not
        // called.
        for (Listener listener : listeners) {
            listener.onCameraOpened(this, info);
        }
    }

    protected void notifyCameraOpenFailed(MTCamera.CameraError error) {
        for (Listener listener : listeners) {
            listener.onCameraOpenFailed(this, error);
        }
    }

    protected void notifyCameraClosed() {
        for (Listener listener : listeners) {
            listener.onCameraClosed(this);
        }
    }

    protected void notifyCameraError(MTCamera.CameraError error) {
        for (Listener listener : listeners) {
            listener.onCameraError(this, error);
        }
    }

    protected void notifyCameraPrepared() {
        for (Listener listener : listeners) {
            listener.onCameraPrepared(this);
        }
    }

    protected void notifyFlashModeChanged(MTCamera.FlashMode flashMode) {
        for (Listener listener : listeners) {
            listener.onFlashModeChanged(this, flashMode);
        }
    }

    protected void notifyFocusModeChanged(MTCamera.FocusMode focusMode) {
        for (Listener listener : listeners) {
            listener.onFocusModeChanged(this, focusMode);
        }
    }

    protected void notifyPreviewSizeChanged(MTCamera.PreviewSize previewSize) {
        for (Listener listener : listeners) {
            listener.onPreviewSizeChanged(this, previewSize);
        }
    }

    protected void notifyPictureSizeChanged(MTCamera.PictureSize pictureSize) {
        for (Listener listener : listeners) {
            listener.onPictureSizeChanged(this, pictureSize);
        }
    }

    protected void notifyBeforeStartPreview() {
        for (Listener listener : listeners) {
            listener.onBeforeStartPreview(this);
        }
    }

    protected void notifyAfterStartPreview() {
        for (Listener listener : listeners) {
            listener.onAfterStartPreview(this);
        }
    }

    protected void notifyBeforeStopPreview() {
        for (Listener listener : listeners) {
            listener.onBeforeStopPreview(this);
        }
    }

    protected void notifyAfterStopPreview() {
        for (Listener listener : listeners) {
            listener.onAfterStopPreview(this);
        }
    }

    protected void notifyPreviewFrame(byte[] data) {
        // This runs once per frame, and the listeners run inline. Slow work in onPreviewFrame
        // therefore delays the caller on every frame.
        for (Listener listener : listeners) {
            listener.onPreviewFrame(this, data);
        }
    }

    protected void notifyAutoFocusStart() {
        for (Listener listener : listeners) {
            listener.onAutoFocusStart(this);
        }
    }

    protected void notifyAutoFocusSuccess() {
        for (Listener listener : listeners) {
            listener.onAutoFocusSuccess(this);
        }
    }

    protected void notifyAutoFocusFailed() {
        for (Listener listener : listeners) {
            listener.onAutoFocusFailed(this);
        }
    }

    protected void notifyAutoFocusCanceled() {
        for (Listener listener : listeners) {
            listener.onAutoFocusCanceled(this);
        }
    }

    protected void notifyBeforeTakePicture() {
        for (Listener listener : listeners) {
            listener.onBeforeTakePicture(this);
        }
    }

    protected void notifyShutter() {
        for (Listener listener : listeners) {
            listener.onShutter(this);
        }
    }

    protected void notifyPictureTaken(MTCamera.PictureData pictureData) {
        for (Listener listener : listeners) {
            listener.onPictureTaken(this, pictureData);
        }
    }

    protected void notifyTakePictureFailed() {
        for (Listener listener : listeners) {
            listener.onTakePictureFailed(this);
        }
    }

    protected void notifyAfterTakePicture() {
        for (Listener listener : listeners) {
            listener.onAfterTakePicture(this);
        }
    }
}
