/*
 * Drives one legacy android.hardware.Camera device and reports each stage through the notify hooks
 * inherited from CameraBase. Opening, starting and stopping preview, taking a picture and closing
 * are queued through the inherited post method, and their device calls and hooks run inside those
 * runnables. A static ConditionVariable makes a timed open wait until any earlier camera, from any
 * instance, has been released. Preview counts as prepared only once both a surface and a preview
 * size are set, in either order. ParamsBuilder gathers changes and commit writes them in one
 * setParameters call before copying them into openedCameraInfo.
 */
package com.renvozo.library.camera.base;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.base.params.CameraParamsBuilder;
import com.renvozo.library.camera.util.CameraLogger;
import com.renvozo.library.camera.util.SupportUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseCamera extends CameraBase {
    private static final String LOG_TAG = "BaseCamera";
    /**
     * Delay handed to postDelayed for the fallback that ends a focus cycle when the device never
     * calls back.
     */
    private static final long AUTO_FOCUS_TIMEOUT = 3000;
    /**
     * Static, so it is shared by every instance; constructed open so the first timed open does not
     * wait. openCameraWithTimeout closes it, and onCameraClosed or onCameraOpenFailed open it
     * again.
     */
    private static final ConditionVariable cameraCloseLock = new ConditionVariable(true);
    private Context context;
    private Camera camera;
    /**
     * Set only after camera.startPreview returns; stopPreview, triggerAutoFocus and takePicture
     * refuse to run while it is false.
     */
    private boolean previewStarted;
    /**
     * True from markAutoFocusStarted until the cycle is cancelled or resumeFocusMode finishes it.
     */
    private boolean autoFocusing;
    private boolean playShutterSound;
    /**
     * Ringer mode read before a silent capture, so onAfterTakePicture can put it back.
     */
    private int savedRingerMode;
    private long takePictureStartTime = 0;
    /**
     * surfaceSet, previewSizeSet and previewPrepared are the three gates of
     * tryPrepareCameraPreview; onCameraClosed clears all three.
     */
    private boolean surfaceSet;
    private boolean previewSizeSet;
    private boolean previewPrepared;
    /**
     * Pending focus fallback; kept so a newer trigger or the device callback can remove it with
     * removeCallbacks.
     */
    private Runnable focusTimeoutRunnable;
    /**
     * The last surface given is kept so that passing the same object again does not reach the
     * device a second time.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;

    public BaseCamera(Context context) {
        this.context = context;
        // Camera info is read for all devices here, before any open, so getCameraInfo can look up
        // an id later.
        collectCameraInfo();
    }

    /**
     * Each id is the device index from 0 to getNumberOfCameras minus one; openCamera later parses
     * the string id back into that index. A camera facing neither front nor back is added to the
     * list but is not set as front or back info.
     */
    private void collectCameraInfo() {
        try {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                OpenedCameraInfo cameraInfo = new OpenedCameraInfo(i, info);
                addCameraInfo(cameraInfo);
                if (cameraInfo.getFacing() == MTCamera.Facing.FRONT) {
                    setFrontCameraInfo(cameraInfo);
                } else if (cameraInfo.getFacing() == MTCamera.Facing.BACK) {
                    setBackCameraInfo(cameraInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyCameraError(MTCamera.CameraError.FAILED_TO_GET_CAMERA_INFO);
        }
    }

    private void markAutoFocusStarted() {
        CameraLogger.debug(LOG_TAG, "Start auto focus.");
        autoFocusing = true;
        notifyAutoFocusStart();
    }

    private void markAutoFocusCancelled() {
        CameraLogger.debug(LOG_TAG, "Cancel auto focus.");
        autoFocusing = false;
        notifyAutoFocusCanceled();
    }

    /**
     * The device is called only when a cycle is marked running, so an idle camera produces no
     * cancel notification.
     */
    private void cancelAutoFocusIfRunning() {
        if (autoFocusing) {
            camera.cancelAutoFocus();
            markAutoFocusCancelled();
        }
    }

    private void onAutoFocusSuccess() {
        CameraLogger.debug(LOG_TAG, "Auto focus success.");
        notifyAutoFocusSuccess();
    }

    private void onAutoFocusFailed() {
        CameraLogger.error(LOG_TAG, "Failed to auto focus.");
        notifyAutoFocusFailed();
    }

    /**
     * Runs after camera.release inside the posted close task; it clears every per-session flag so
     * the next camera needs a new surface and preview size before it is prepared again.
     */
    @WorkerThread
    private void onCameraClosed() {
        CameraLogger.debug(LOG_TAG, "On camera closed.");
        camera = null;
        openedCameraInfo.reset();
        openedCameraInfo = null;

        surfaceSet = false;
        previewSizeSet = false;
        previewPrepared = false;
        autoFocusing = false;
        surfaceHolder = null;
        surfaceTexture = null;

        notifyCameraClosed();

        // The lock opens last, so a waiting timed open resumes only after the old state has been
        // cleared.
        cameraCloseLock.open();
    }

    /**
     * Queues preview buffers before the device starts, since setPreviewCallbackWithBuffer only
     * delivers frames into buffers that were added.
     */
    @WorkerThread
    private void onBeforePreviewStart() {
        CameraLogger.debug(LOG_TAG, "Before camera start preview.");
        Camera.Parameters cameraParameters = getCameraParameters();
        if (cameraParameters != null) {
            int bufferSize;
            MTCamera.CameraSize previewSize = openedCameraInfo.getCurrentPreviewSize();
            int previewWidth = previewSize.width;
            int previewHeight = previewSize.height;

            //get preview frame's pixel format
            int previewFormat = cameraParameters.getPreviewFormat();
            PixelFormat pixelInfo = new PixelFormat();

            //get the bits number for each pixel
            PixelFormat.getPixelFormatInfo(previewFormat, pixelInfo);

            //set preview buffer
            bufferSize = previewWidth * previewHeight * pixelInfo.bitsPerPixel / 8;
            // Three buffers let the device fill one while others are still being handled;
            // PreviewFrameCallback hands each one back after dispatch.
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback());
        } else {
            CameraLogger.error(LOG_TAG, "Failed to set preview buffer and listener for camera parameters is null.");
        }
        notifyBeforeStartPreview();
    }

    @WorkerThread
    private void onAfterPreviewStart() {
        CameraLogger.debug(LOG_TAG, "After camera start preview.");
        previewStarted = true;
        notifyAfterStartPreview();
    }

    /**
     * Cancels any focus cycle first, so capture does not overlap a running autofocus.
     */
    @WorkerThread
    private void onBeforeTakePicture() {
        CameraLogger.debug(LOG_TAG, "Before take picture.");
        cancelAutoFocusIfRunning();
        if (!playShutterSound) {
            // Only on SDK 23 and lower, and only when no shutter sound is wanted, the ringer is
            // set to silent around capture.
            if (Build.VERSION.SDK_INT <= 23) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    try {
                        savedRingerMode = audioManager.getRingerMode();
                        // Silent and vibrate are left untouched, so nothing is changed when the
                        // phone is already quiet.
                        if (savedRingerMode != AudioManager.RINGER_MODE_SILENT
                                && savedRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        notifyBeforeTakePicture();
    }

    @WorkerThread
    private void onTakePictureFailed() {
        CameraLogger.debug(LOG_TAG, "On take picture failed.");
        notifyTakePictureFailed();
    }

    /**
     * Runs after the JPEG arrives or after a failed capture, so the ringer is restored on both
     * paths.
     */
    @WorkerThread
    private void onAfterTakePicture() {
        CameraLogger.debug(LOG_TAG, "After take picture.");
        if (!playShutterSound) {
            if (Build.VERSION.SDK_INT <= 23) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    try {
                        // Writes back only when the mode differs from the saved one, so a mode
                        // that is already right is not set again.
                        if (audioManager.getRingerMode() != savedRingerMode) {
                            audioManager.setRingerMode(savedRingerMode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        notifyAfterTakePicture();
    }

    @WorkerThread
    private void onBeforeStopPreview() {
        CameraLogger.debug(LOG_TAG, "Before camera stop preview.");
        // The frame callback is detached before stopping, so no frames are dispatched while the
        // preview stops.
        camera.setPreviewCallbackWithBuffer(null);
        notifyBeforeStopPreview();
    }

    @WorkerThread
    private void onAfterPreviewStop() {
        CameraLogger.debug(LOG_TAG, "After camera stop preview.");
        previewStarted = false;
        notifyAfterStopPreview();
    }

    /**
     * Both gates must hold, and previewPrepared makes notifyCameraPrepared fire once until a
     * surface is cleared or the camera closes; setPreviewDisplay, setPreviewTexture and commit all
     * call this.
     */
    private void tryPrepareCameraPreview() {
        if (previewSizeSet && surfaceSet && !previewPrepared) {
            prepareCameraPreview();
            previewPrepared = true;
        }
    }

    private void prepareCameraPreview() {
        CameraLogger.debug(LOG_TAG, "Camera is prepared to start preview.");
        notifyCameraPrepared();
    }

    @Override
    public void startPreview() {
        if (camera == null) {
            CameraLogger.error(LOG_TAG, "You must open camera before start preview.");
        } else if (!surfaceSet) {
            CameraLogger.error(LOG_TAG, "You must set surface before start preview.");
        } else if (!previewSizeSet) {
            CameraLogger.error(LOG_TAG, "You must set preview size before start preview.");
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onBeforePreviewStart();
                        camera.startPreview();
                        CameraLogger.debug(LOG_TAG, "Start preview.");
                        onAfterPreviewStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CameraLogger.error(LOG_TAG, "Failed to start preview.");
                        notifyCameraError(MTCamera.CameraError.START_PREVIEW_ERROR);
                    }
                }
            });
        }
    }

    @Override
    public void stopPreview() {
        if (!previewStarted) {
            CameraLogger.error(LOG_TAG, "You must start preview before stop preview.");
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onBeforeStopPreview();
                        camera.stopPreview();
                        CameraLogger.debug(LOG_TAG, "Stop preview.");
                        onAfterPreviewStop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CameraLogger.error(LOG_TAG, "Failed to stop preview: " + e.getMessage());
                        notifyCameraError(MTCamera.CameraError.STOP_PREVIEW_ERROR);
                    }
                }
            });
        }
    }

    @Override
    public CameraParamsBuilder getParamsBuilder() {
        return createParamsBuilder();
    }

    @Nullable
    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            try {
                Camera.Parameters cameraParameters = camera.getParameters();
                openedCameraInfo.updateParameters(cameraParameters);
                return cameraParameters;
            } catch (Exception e) {
                e.printStackTrace();
                CameraLogger.error(LOG_TAG, "Failed to get camera parameters for " + e.getMessage());
            }
        }
        return null;
    }

    // Reports the focus result, then restores the focus mode that was active before the trigger.
    private void resumeFocusMode(MTCamera.FocusMode focusMode, Camera.Parameters cameraParameters, boolean success) {
        try {
            // When focus areas are not supported, the cycle is reported as a success whatever the
            // device returned.
            if (success || !openedCameraInfo.isFocusAreaSupported()) {
                onAutoFocusSuccess();
            } else {
                onAutoFocusFailed();
            }
            autoFocusing = false;
            camera.cancelAutoFocus();
        } catch (Exception e) {
            autoFocusing = false;
            e.printStackTrace();
        } finally {
            // There is nothing to restore when the mode was already AUTO. Otherwise the parameters
            // object captured at trigger time is applied again with only its focus mode changed
            // back.
            if (focusMode != MTCamera.FocusMode.AUTO) {
                cameraParameters.setFocusMode(focusMode.toString());
                if (applyParameters(cameraParameters)) {
                    CameraLogger.debug(LOG_TAG, "Resume to " + focusMode + " mode and clear areas.");
                } else {
                    CameraLogger.error(LOG_TAG, "Failed to resume to " + focusMode + " mode.");
                }
            }
        }
    }

    @WorkerThread
    private void onCameraOpened(String cameraId, Camera camera) {
        CameraLogger.debug(LOG_TAG, "Camera has been opened success.");
        notifyCameraOpened(openedCameraInfo);
    }

    /**
     * Turns a missing camera, null parameters or a device rejection into a false return instead of
     * an exception.
     */
    private boolean applyParameters(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            try {
                camera.setParameters(parameters);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @WorkerThread
    private void dispatchPreviewFrame(byte[] data) {
        notifyPreviewFrame(data);
    }

    /**
     * Each call gives a new builder with every field unset, so commit writes only what was set on
     * that builder.
     */
    public ParamsBuilder createParamsBuilder() {
        return new ParamsBuilder();
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        if (camera == null) {
            CameraLogger.error(LOG_TAG, "You must open camera before set display orientation.");
        } else {
            OpenedCameraInfo openedCameraInfo = this.openedCameraInfo;
            assert openedCameraInfo != null : "Opened camera info must not be null on set display orientation.";

            try {
                camera.setDisplayOrientation(degrees);
                openedCameraInfo.setDisplayOrientation(degrees);
            } catch (Exception e) {
                e.printStackTrace();
                CameraLogger.error(LOG_TAG, e.getMessage());
            }
        }
    }

    @Override
    @AnyThread
    public void triggerAutoFocus(List<MTCamera.MeteringArea> focusingAreas, @Nullable List<MTCamera.MeteringArea> meteringAreas) {
        if (!previewStarted) {
            CameraLogger.error(LOG_TAG, "You must start preview before trigger focus.");
        } else if (openedCameraInfo == null) {
            CameraLogger.error(LOG_TAG, "Opened camera info must not be null on auto focus.");
        } else if (!openedCameraInfo.isFocusAreaSupported() && !openedCameraInfo.isMeteringAreaSupported()) {
            CameraLogger.warn(LOG_TAG, "Camera device don't support focus or metering.");
        } else {
            // Captured before any switch to AUTO, so this is the mode that resumeFocusMode
            // restores.
            final MTCamera.FocusMode focusMode = openedCameraInfo.getCurrentFocusMode();
            if (focusMode == null) {
                CameraLogger.warn(LOG_TAG, "Failed to auto focus for current focus mode is null.");
            } else {
                try {
                    cancelAutoFocusIfRunning();
                    final Camera.Parameters cameraParameters = getCameraParameters();
                    if (cameraParameters == null) {
                        CameraLogger.error(LOG_TAG, "Failed to trigger auto focus for camera parameters is null.");
                    } else {
                        if (openedCameraInfo.isFocusAreaSupported()) {
                            // Each MeteringArea is copied as rect and weight into a Camera.Area;
                            // an empty or null list sets null, which hands area choice back to the
                            // device.
                            if (focusingAreas != null && !focusingAreas.isEmpty()) {
                                List<Camera.Area> areas = new ArrayList<>();
                                for (MTCamera.MeteringArea area : focusingAreas) {
                                    areas.add(new Camera.Area(area.rect, area.weight));
                                }
                                cameraParameters.setFocusAreas(areas);
                            } else {
                                cameraParameters.setFocusAreas(null);
                            }
                        }

                        // Metering areas follow the same rule as focus areas, and only when the
                        // device supports them.
                        if (openedCameraInfo.isMeteringAreaSupported()) {
                            if (meteringAreas != null && !meteringAreas.isEmpty()) {
                                List<Camera.Area> areas = new ArrayList<>();
                                for (MTCamera.MeteringArea area : meteringAreas) {
                                    areas.add(new Camera.Area(area.rect, area.weight));
                                }
                                cameraParameters.setMeteringAreas(areas);
                            } else {
                                cameraParameters.setMeteringAreas(null);
                            }
                        }

                        List<MTCamera.FocusMode> supportedFocusModes = openedCameraInfo.getSupportedFocusModes();
                        // If AUTO is not supported, focus is triggered in the current mode and
                        // resumeFocusMode later writes that same mode back.
                        if (focusMode != MTCamera.FocusMode.AUTO
                                && SupportUtils.isSupported(MTCamera.FocusMode.AUTO, supportedFocusModes)) {
                            CameraLogger.debug(LOG_TAG, "Switch to AUTO mode to trigger focus.");
                            cameraParameters.setFocusMode(MTCamera.FocusMode.AUTO.toString());
                        }

                        if (applyParameters(cameraParameters)) {
                            markAutoFocusStarted();
                            // A fallback left from an earlier trigger is removed first, so it
                            // cannot end this new cycle early.
                            if (focusTimeoutRunnable != null) {
                                removeCallbacks(focusTimeoutRunnable);
                                focusTimeoutRunnable = null;
                            }
                            // Fallback in case the device never delivers the auto focus callback.
                            focusTimeoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    CameraLogger.debug(LOG_TAG, "Execute custom autoFocus callback.");
                                    resumeFocusMode(focusMode, cameraParameters, true);
                                }
                            };
                            postDelayed(focusTimeoutRunnable, AUTO_FOCUS_TIMEOUT);
                            camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    // The device answered, so the pending fallback is removed
                                    // before the mode is restored.
                                    if (focusTimeoutRunnable != null) {
                                        removeCallbacks(focusTimeoutRunnable);
                                        focusTimeoutRunnable = null;
                                    }
                                    resumeFocusMode(focusMode, cameraParameters, success);
                                }
                            });
                        } else {
                            CameraLogger.error(LOG_TAG, "Failed to trigger auto focus for unable to apply camera parameters.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        CameraLogger.error(LOG_TAG, "Failed to trigger auto focus: " + e.getMessage());
                        notifyCameraError(MTCamera.CameraError.TRIGGER_AUTO_FOCUS_ERROR);

                        postDelayed(focusTimeoutRunnable, AUTO_FOCUS_TIMEOUT);

                        if (autoFocusing) {
                            onAutoFocusFailed();
                            autoFocusing = false;
                            camera.cancelAutoFocus();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void takePicture(final int orientation, boolean needMediaEnhance, final boolean playShutterSound) {
        if (!previewStarted) {
            CameraLogger.error(LOG_TAG, "You must start preview before take picture.");
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stored in the field so onBeforeTakePicture and onAfterTakePicture make
                        // the same ringer decision.
                        BaseCamera.this.playShutterSound = playShutterSound;
                        onBeforeTakePicture();
                        Camera.Parameters cameraParameters = getCameraParameters();
                        if (cameraParameters != null) {
                            // Sets the JPEG rotation on the device and records it in
                            // openedCameraInfo; if it cannot be applied, capture still goes ahead.
                            cameraParameters.setRotation(orientation);
                            openedCameraInfo.setPictureRotation(orientation);
                            if (!applyParameters(cameraParameters)) {
                                CameraLogger.error(LOG_TAG, "Failed to set picture rotation before take picture.");
                            } else {
                                CameraLogger.debug(LOG_TAG, "Set picture rotation: " + orientation);
                            }
                        } else {
                            CameraLogger.error(LOG_TAG, "Failed to set picture rotation for camera parameters is null.");
                        }
                        takePictureStartTime = System.currentTimeMillis();
                        // A shutter callback is passed only when the sound is wanted; it gives
                        // notifyShutter. A null callback gives no shutter notification.
                        camera.takePicture(playShutterSound ? new ShutterCallbackImpl() : null, null, new PictureTakenCallback());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CameraLogger.error(LOG_TAG, "Failed to take picture: " + e.getMessage());
                        // The failure path also calls onAfterTakePicture, so a ringer silenced
                        // before capture is restored.
                        onTakePictureFailed();
                        onAfterTakePicture();
                    }
                }
            });
        }
    }

    @Override
    @MainThread
    public void setPreviewDisplay(SurfaceHolder holder) {
        if (camera == null) {
            CameraLogger.error(LOG_TAG, "You must open camera before set surface.");
        } else if (holder != null && holder != this.surfaceHolder) {
            try {
                CameraLogger.debug(LOG_TAG, "Set camera preview surface.");
                camera.setPreviewDisplay(holder);
                surfaceHolder = holder;
                surfaceSet = true;
                tryPrepareCameraPreview();
            } catch (Exception e) {
                e.printStackTrace();
                CameraLogger.error(LOG_TAG, "Failed to set preview surface holder.");
                notifyCameraError(MTCamera.CameraError.SET_SURFACE_ERROR);
            }
        } else if (holder == null) {
            surfaceHolder = null;
            surfaceSet = false;
            previewPrepared = false;
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surface) {
        if (camera == null) {
            CameraLogger.error(LOG_TAG, "You must open camera before set surface.");
        } else if (surface != null && surface != surfaceTexture) {
            try {
                CameraLogger.debug(LOG_TAG, "Set camera preview surface.");
                camera.setPreviewTexture(surface);
                surfaceTexture = surface;
                surfaceSet = true;
                tryPrepareCameraPreview();
            } catch (Exception e) {
                e.printStackTrace();
                CameraLogger.error(LOG_TAG, "Failed to set preview surface texture.");
                notifyCameraError(MTCamera.CameraError.SET_SURFACE_ERROR);
            }
        } else if (surface == null) {
            CameraLogger.debug(LOG_TAG, "Clear camera preview surface.");
            surfaceTexture = null;
            surfaceSet = false;
            previewPrepared = false;
        }
    }

    @Override
    @MainThread
    public void openCameraWithTimeout(final String cameraId, final long timeout) {
        post(new Runnable() {
            @Override
            public void run() {
                final boolean cameraClosed;
                long blockTime = System.currentTimeMillis();
                // Wait until the previously opened camera has been released.
                cameraClosed = cameraCloseLock.block(timeout);
                if (cameraClosed) {
                    // Closing again re-arms the lock, so any later timed open waits for this
                    // camera to be released.
                    cameraCloseLock.close();
                    long closeCameraCostTime = System.currentTimeMillis() - blockTime;
                    // Any wait of 1 ms or more is logged; for example a release that takes 120 ms
                    // logs "It takes 120ms".
                    if (closeCameraCostTime > 0) {
                        CameraLogger.warn(LOG_TAG, "It takes " + closeCameraCostTime + "ms to close previous camera.");
                    }
                    openCamera(cameraId);
                } else {
                    CameraLogger.error(LOG_TAG, "Open camera timeout.");
                    onCameraOpenFailed(MTCamera.CameraError.OPEN_CAMERA_TIMEOUT);
                }
            }
        });

    }

    @Override
    @MainThread
    public void openCamera(final String cameraId) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening is refused while a camera is held; close it first.
                    if (camera != null) {
                        CameraLogger.error(LOG_TAG, "You must close current camera before open a new camera.");
                    } else if (TextUtils.isEmpty(cameraId)) {
                        CameraLogger.error(LOG_TAG, "Camera id must not be null or empty on open camera.");
                    } else {
                        // previewPrepared is reset, so this camera needs its own surface and
                        // preview size before it is prepared.
                        previewPrepared = false;
                        camera = Camera.open(Integer.parseInt(cameraId));
                        openedCameraInfo = getCameraInfo(cameraId);

                        Camera.Parameters cameraParameters = getCameraParameters();
                        // Unreadable parameters count as a failed open, and onCameraOpenFailed
                        // releases the device that was just opened.
                        if (camera != null && cameraParameters != null) {
                            openedCameraInfo.updateParameters(cameraParameters);
                            onCameraOpened(cameraId, camera);
                        } else {
                            CameraLogger.error(LOG_TAG, "Failed to open camera for camera parameters is null.");
                            onCameraOpenFailed(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLogger.error(LOG_TAG, "Failed to open camera for " + e.getMessage());
                    onCameraOpenFailed(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    @Override
    public void closeCamera() {
        if (camera == null) {
            CameraLogger.error(LOG_TAG, "You must open camera before close it.");
        } else {
            if (autoFocusing) {
                camera.cancelAutoFocus();
                markAutoFocusCancelled();
            }

            if (SupportUtils.isSupported(MTCamera.FlashMode.OFF, openedCameraInfo.getSupportedFlashModes())) {
                // flashNow false stores OFF without a flash-changed notification.
                createParamsBuilder().setFlashModeNow(MTCamera.FlashMode.OFF, false).commit();
            }

            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because another close may have released the camera before this
                    // runnable runs.
                    if (camera != null) {
                        try {
                            camera.release();

                            onCameraClosed();
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyCameraError(MTCamera.CameraError.CLOSE_CAMERA_ERROR);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passed as the JPEG callback of takePicture; it logs the time since takePictureStartTime and
     * then runs the after-capture step.
     */
    private class PictureTakenCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            CameraLogger.debug(LOG_TAG, "It takes "
                    + (System.currentTimeMillis() - takePictureStartTime) + "ms to take picture("
                    + openedCameraInfo.getCurrentPictureSize() + ").");

            onPictureData(data);
            onAfterTakePicture();
        }
    }

    @WorkerThread
    private void onCameraOpenFailed(@NonNull MTCamera.CameraError type) {
        CameraLogger.warn(LOG_TAG, "Failed to open camera.");

        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cameraCloseLock.open();

        // Listeners receive both the open-specific failure and the general error with the same
        // type.
        notifyCameraOpenFailed(type);
        notifyCameraError(type);
    }

    @WorkerThread
    private void onPictureData(@NonNull byte[] data) {
        CameraLogger.debug(LOG_TAG, "On JPEG picture taken.");
        OpenedCameraInfo openedCameraInfo = this.openedCameraInfo;
        assert openedCameraInfo != null : "Opened camera info must not be null on jpeg picture taken.";
        assert openedCameraInfo.getPreviewRatio() != null : "Preview ratio must not be null on jpeg picture taken.";

        MTCamera.PictureData pictureData = new MTCamera.PictureData();
        pictureData.data = data;
        notifyPictureTaken(pictureData);
    }

    /**
     * The same array is queued back to the camera right after dispatch, so a later frame
     * overwrites it; a listener that keeps the bytes must copy them inside notifyPreviewFrame.
     */
    private class PreviewFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            dispatchPreviewFrame(data);
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Given to takePicture only when a shutter sound is wanted.
     */
    private class ShutterCallbackImpl implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            notifyShutter();
        }
    }

    /**
     * Null or -1 in a field means unset, and commit skips those. Setters store a value only when
     * the camera is open and the value differs from what openedCameraInfo reports.
     */
    public class ParamsBuilder implements CameraParamsBuilder {
        private MTCamera.FlashMode flashMode = null;
        private boolean flashNow;
        private MTCamera.FocusMode focusMode = null;
        private MTCamera.PreviewSize previewSize = null;
        private MTCamera.PictureSize pictureSize = null;
        private int zoom = -1;
        private int previewFps = -1;
        private int exposureCompensation = -1;
        private Boolean oisEnabled = null;
        private int[] fpsRange = null;
        private int beautyLevel = -1;
        private Boolean videoStabilization = null;

        private ParamsBuilder() {
        }

        /**
         * flashNow decides whether commit notifies listeners. An unsupported mode, or one equal to
         * the current mode, is not stored, so commit leaves flash alone.
         */
        private CameraParamsBuilder setFlashModeNow(MTCamera.FlashMode flashMode, boolean flashNow) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before set flash mode.");
            } else {
                OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
                assert openedCameraInfo != null : "Opened camera info must not be null on set flash mode.";

                if (!SupportUtils.isSupported(flashMode, openedCameraInfo.getSupportedFlashModes())) {
                    CameraLogger.warn(LOG_TAG, "Flash mode [" + flashMode + "] is not supported.");
                } else {
                    MTCamera.FlashMode currentFlashMode = openedCameraInfo.getCurrentFlashMode();
                    if (currentFlashMode == null || !currentFlashMode.equals(flashMode)) {
                        this.flashMode = flashMode;
                        this.flashNow = flashNow;
                    }
                }
            }
            return this;
        }

        @Override
        public CameraParamsBuilder setZoom(int zoom) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before set zoom.");
            } else {
                OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
                assert openedCameraInfo != null : "Opened camera info must not be null on set zoom";

                int currentZoom = openedCameraInfo.getCurrentZoom();
                if (currentZoom != zoom) {
                    this.zoom = zoom;
                }
            }
            return this;
        }

        @Override
        public CameraParamsBuilder setFlashMode(MTCamera.FlashMode flashMode) {
            return setFlashModeNow(flashMode, true);
        }

        @Override
        public CameraParamsBuilder setFocusMode(MTCamera.FocusMode focusMode) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before set focus mode.");
            } else {
                OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
                assert openedCameraInfo != null : "Opened camera info must not be null on set focus mode.";

                if (!SupportUtils.isSupported(focusMode, openedCameraInfo.getSupportedFocusModes())) {
                    CameraLogger.warn(LOG_TAG, "Focus mode [" + focusMode + "] is not supported.");
                } else {
                    if (BaseCamera.this.autoFocusing) {
                        BaseCamera.this.camera.cancelAutoFocus();
                        BaseCamera.this.markAutoFocusCancelled();
                    }

                    MTCamera.FocusMode currentFocusMode = openedCameraInfo.getCurrentFocusMode();
                    if (currentFocusMode == null || !currentFocusMode.equals(focusMode)) {
                        this.focusMode = focusMode;
                    }
                }
            }
            return this;
        }

        @Override
        public CameraParamsBuilder setPictureSize(MTCamera.PictureSize pictureSize) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before set picture size.");
            } else if (pictureSize == null) {
                CameraLogger.error(LOG_TAG, "Picture size must not be null.");
            } else {
                OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
                assert openedCameraInfo != null : "Opened camera info must not be null on set picture size";

                MTCamera.CameraSize currentPictureSize = openedCameraInfo.getCurrentPictureSize();
                if (currentPictureSize == null || !currentPictureSize.equals(pictureSize)) {
                    this.pictureSize = pictureSize;
                }
            }
            return this;
        }

        @Override
        public CameraParamsBuilder setPreviewSize(MTCamera.PreviewSize previewSize) {
            if (previewSize == null) {
                CameraLogger.error(LOG_TAG, "Preview size must not be null on set preview size.");
            } else if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before set preview size.");
            } else {
                OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
                assert openedCameraInfo != null : "Opened camera info must not be null on set preview size.";

                MTCamera.CameraSize currentPreviewSize = openedCameraInfo.getCurrentPreviewSize();
                if (currentPreviewSize == null || !currentPreviewSize.equals(previewSize)) {
                    this.previewSize = previewSize;
                }
            }
            return this;
        }

        @Override
        public CameraParamsBuilder setOisEnabled(boolean enabled) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before setMeiosOisEnabled.");
            } else {
                OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
                assert openedCameraInfo != null : "Opened camera info must not be null on setMeiosOisEnabled";
                if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER) && openedCameraInfo.getFacing() != MTCamera.Facing.BACK) {
                    oisEnabled = enabled;
                }
            }
            return this;
        }

        /**
         * Every stored field is written into one Parameters object and sent in a single
         * setParameters call. If the device rejects it, the whole set fails together.
         */
        private boolean applyToCamera() {
            boolean isSuccess = false;
            Camera.Parameters cameraParameters = getCameraParameters();
            if (cameraParameters != null) {
                if (flashMode != null) {
                    cameraParameters.setFlashMode(flashMode.toString());
                }

                if (focusMode != null) {
                    cameraParameters.setFocusMode(focusMode.toString());
                }

                if (pictureSize != null) {
                    cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                    // Setting a picture size also forces JPEG output, to match the
                    // PictureTakenCallback path.
                    cameraParameters.setPictureFormat(ImageFormat.JPEG);
                }

                if (previewSize != null) {
                    cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                }

                if (zoom != -1) {
                    cameraParameters.setZoom(zoom);
                }

                if (previewFps != -1) {
                    // Use the first fixed-rate range that matches the requested fps.
                    List<int[]> supportFps = cameraParameters.getSupportedPreviewFpsRange();
                    if (supportFps != null && !supportFps.isEmpty()) {
                        for (int[] range : supportFps) {
                            // Ranges are in thousandths of a frame per second. For previewFps 30,
                            // [15000, 30000] is skipped and [30000, 30000] is chosen; with no
                            // match the range stays unchanged.
                            if ((range[0] == range[1]) && (range[0] == previewFps * 1000)) {
                                cameraParameters.setPreviewFpsRange(range[0], range[1]);
                                break;
                            }
                        }
                    }
                }

                if (exposureCompensation != -1) {
                    cameraParameters.setExposureCompensation(exposureCompensation);
                }

                if (oisEnabled != null) {
                    // Vendor-specific keys are written as raw strings: 1 or 0 for the
                    // stabilisation switch, and the level for the beauty key.
                    cameraParameters.set("meitu-ois-onoff", oisEnabled ? 1 : 0);
                }

                // An explicit two-value range is set after the fps match, so it overrides that
                // match.
                if (fpsRange != null && fpsRange.length == 2) {
                    cameraParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                }

                if (beautyLevel != -1) {
                    cameraParameters.set("face-beauty", beautyLevel);
                }

                if (videoStabilization != null) {
                    cameraParameters.setVideoStabilization(videoStabilization);
                }

                isSuccess = applyParameters(cameraParameters);
            }

            return isSuccess;
        }

        @Override
        public boolean commit() {
            boolean isSuccess = applyToCamera();
            OpenedCameraInfo openedCameraInfo = BaseCamera.this.openedCameraInfo;
            if (isSuccess) {
                if (openedCameraInfo != null) {
                    if (flashMode != null) {
                        openedCameraInfo.setCurrentFlashMode(flashMode);
                        if (flashNow) {
                            BaseCamera.this.notifyFlashModeChanged(flashMode);
                        }
                        CameraLogger.debug(LOG_TAG, "Set flash mode: " + flashMode);
                    }

                    if (focusMode != null) {
                        openedCameraInfo.setCurrentFocusMode(focusMode);
                        BaseCamera.this.notifyFocusModeChanged(focusMode);
                        CameraLogger.debug(LOG_TAG, "Set focus mode: " + focusMode);
                    }

                    if (previewSize != null) {
                        openedCameraInfo.setCurrentPreviewSize(previewSize);
                        // A committed preview size can complete preparation, so
                        // notifyCameraPrepared may fire before notifyPreviewSizeChanged.
                        BaseCamera.this.previewSizeSet = true;
                        BaseCamera.this.tryPrepareCameraPreview();

                        BaseCamera.this.notifyPreviewSizeChanged(previewSize);
                        CameraLogger.debug(LOG_TAG, "Set preview size: " + previewSize);
                    }

                    if (pictureSize != null) {
                        openedCameraInfo.setCurrentPictureSize(pictureSize);
                        BaseCamera.this.notifyPictureSizeChanged(pictureSize);
                        CameraLogger.debug(LOG_TAG, "Set picture size: " + pictureSize);
                    }

                    if (zoom != -1) {
                        openedCameraInfo.setCurrentZoom(zoom);
                        CameraLogger.debug(LOG_TAG, "Set zoom value: " + zoom);
                    }

                    if (previewFps != -1) {
                        CameraLogger.debug(LOG_TAG, "Set preview fps: " + previewFps);
                    }

                    if (exposureCompensation != -1) {
                        CameraLogger.debug(LOG_TAG, "Set exposure value: " + exposureCompensation);
                    }

                    if (videoStabilization != null) {
                        CameraLogger.debug(LOG_TAG, "Set video stabilization: " + videoStabilization);
                    }
                }
            } else {
                if (flashMode != null) {
                    CameraLogger.error(LOG_TAG, "Failed to set flash mode: " + flashMode);
                }

                if (focusMode != null) {
                    CameraLogger.error(LOG_TAG, "Failed to set focus mode: " + focusMode);
                }

                if (previewSize != null) {
                    CameraLogger.error(LOG_TAG, "Failed to set preview size: " + previewSize);
                }

                if (pictureSize != null) {
                    CameraLogger.error(LOG_TAG, "Failed to set picture size: " + pictureSize);
                }

                if (zoom != -1) {
                    CameraLogger.error(LOG_TAG, "Failed to set zoom value: " + zoom);
                }

                if (previewFps != -1) {
                    CameraLogger.error(LOG_TAG, "Failed to set preview fps: " + previewFps);
                }

                if (exposureCompensation != -1) {
                    CameraLogger.error(LOG_TAG, "Failed to set exposure value: " + exposureCompensation);
                }

                if (videoStabilization != null) {
                    CameraLogger.error(LOG_TAG, "Failed Set video stabilization: " + videoStabilization);
                }
                // Whatever failed, a single INIT_CAMERA_PARAMETERS_ERROR is reported after the
                // logs.
                notifyCameraError(MTCamera.CameraError.INIT_CAMERA_PARAMETERS_ERROR);
            }
            return isSuccess;
        }

        @Override
        public CameraParamsBuilder setPreviewFps(int fps) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before setPreviewFps.");
            } else {
                previewFps = fps;
            }
            return this;
        }

        @Override
        public CameraParamsBuilder setBeautyLevel(int beautyLevel) {
            if (camera == null) {
                CameraLogger.error(LOG_TAG, "You must open camera before setMeiosBeautyLevel.");
            } else if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                // -1 stands for unset, so only levels from 0 are stored.
                if (beautyLevel >= 0) {
                    this.beautyLevel = beautyLevel;
                }
            }
            return this;
        }
    }
}
