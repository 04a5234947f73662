/*
 * Describes one device camera and tracks its state across openings. The constructor fixes the id
 * and facing. updateParameters, given the camera's Camera.Parameters, refills the supported mode
 * lists and area flags and seeds the current flash and focus modes. Setters record values applied
 * later. reset clears the per-opening values, but the supported lists and area flags keep what was
 * last read.
 */
package com.renvozo.library.camera.base;

import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera of the device: what it supports, read from its parameters, and the values set on it
 * while it is open (sizes and zoom only once they are set).
 */
public class OpenedCameraInfo implements MTCamera.CameraInfo {
    private final String cameraId;
    private final MTCamera.Facing facing;
    /**
     * Holds the last parameters passed to updateParameters. It is null before the first call and
     * after reset.
     */
    private Camera.Parameters parameters;
    /**
     * getSupportedFlashModes returns this live list, so callers see it refilled by the next
     * updateParameters call.
     */
    private final List<MTCamera.FlashMode> supportedFlashModes = new ArrayList<>();
    private final List<MTCamera.FocusMode> supportedFocusModes = new ArrayList<>();
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private MTCamera.FlashMode currentFlashMode;
    private MTCamera.FocusMode currentFocusMode;
    private MTCamera.PreviewSize currentPreviewSize;
    private MTCamera.PictureSize currentPictureSize;
    /**
     * Stays 0 until it is set, and returns to 0 after reset.
     */
    private int currentZoom;
    private int displayOrientation;
    private int pictureRotation;

    public OpenedCameraInfo(int cameraId, Camera.CameraInfo info) {
        // The numeric camera index is kept as text, so 1 becomes "1", which is what getCameraInfo
        // compares.
        this.cameraId = String.valueOf(cameraId);
        // Any facing value other than CAMERA_FACING_FRONT is treated as BACK.
        this.facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK;
    }

    /**
     * Reads what the camera supports from its current parameters.
     */
    public void updateParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
        // The list is cleared first so that a second call replaces its contents instead of adding
        // duplicates. A null list from the camera leaves it empty.
        supportedFlashModes.clear();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null) {
            for (String value : flashModes) {
                // Strings with no matching enum value are skipped, so the list holds only modes
                // the enum knows.
                MTCamera.FlashMode mode = MTCamera.FlashMode.of(value);
                if (mode != null) {
                    supportedFlashModes.add(mode);
                }
            }
        }
        supportedFocusModes.clear();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            for (String value : focusModes) {
                MTCamera.FocusMode mode = MTCamera.FocusMode.of(value);
                if (mode != null) {
                    supportedFocusModes.add(mode);
                }
            }
        }
        // A maximum of 0 means the camera takes no areas. Any count above 0 sets the flag.
        focusAreaSupported = parameters.getMaxNumFocusAreas() > 0;
        meteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
        // Until a mode is set, the current ones are those the camera reports.
        if (currentFlashMode == null) {
            // A mode already set through the setter is kept across later calls. A camera that
            // reports no mode, or an unknown one, leaves this null.
            currentFlashMode = MTCamera.FlashMode.of(parameters.getFlashMode());
        }
        if (currentFocusMode == null) {
            currentFocusMode = MTCamera.FocusMode.of(parameters.getFocusMode());
        }
    }

    /**
     * Forgets the values of the last opening once the camera is closed.
     */
    public void reset() {
        // Because both modes become null here, the next updateParameters call seeds them from the
        // camera again.
        parameters = null;
        currentFlashMode = null;
        currentFocusMode = null;
        currentPreviewSize = null;
        currentPictureSize = null;
        currentZoom = 0;
        displayOrientation = 0;
        pictureRotation = 0;
    }

    @NonNull
    @Override
    public String getCameraId() {
        return cameraId;
    }

    @NonNull
    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    @Nullable
    public Camera.Parameters getParameters() {
        return parameters;
    }

    public List<MTCamera.FlashMode> getSupportedFlashModes() {
        return supportedFlashModes;
    }

    public List<MTCamera.FocusMode> getSupportedFocusModes() {
        return supportedFocusModes;
    }

    public boolean isFocusAreaSupported() {
        return focusAreaSupported;
    }

    public boolean isMeteringAreaSupported() {
        return meteringAreaSupported;
    }

    @Nullable
    public MTCamera.FlashMode getCurrentFlashMode() {
        return currentFlashMode;
    }

    public void setCurrentFlashMode(MTCamera.FlashMode currentFlashMode) {
        this.currentFlashMode = currentFlashMode;
    }

    @Nullable
    public MTCamera.FocusMode getCurrentFocusMode() {
        return currentFocusMode;
    }

    public void setCurrentFocusMode(MTCamera.FocusMode currentFocusMode) {
        this.currentFocusMode = currentFocusMode;
    }

    @Nullable
    public MTCamera.PreviewSize getCurrentPreviewSize() {
        return currentPreviewSize;
    }

    public void setCurrentPreviewSize(MTCamera.PreviewSize currentPreviewSize) {
        this.currentPreviewSize = currentPreviewSize;
    }

    @Nullable
    public MTCamera.PictureSize getCurrentPictureSize() {
        return currentPictureSize;
    }

    public void setCurrentPictureSize(MTCamera.PictureSize currentPictureSize) {
        this.currentPictureSize = currentPictureSize;
    }

    /**
     * The ratio of the current preview size, null before a preview size is set.
     */
    @Nullable
    public MTCamera.AspectRatio getPreviewRatio() {
        // For example, a current preview size of 1280x720 gives ratio 1.778, so this returns
        // RATIO_16_9.
        return currentPreviewSize == null ? null : MTCamera.AspectRatio.of(currentPreviewSize);
    }

    public int getCurrentZoom() {
        return currentZoom;
    }

    public void setCurrentZoom(int currentZoom) {
        // The value is stored as given, with no check against the camera's zoom range.
        this.currentZoom = currentZoom;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setPictureRotation(int pictureRotation) {
        this.pictureRotation = pictureRotation;
    }
}
