/*
 * Base for camera add-ons: every lifecycle, camera, layout and gesture callback is an empty hook
 * or returns false, and subclasses override only what they need. The camera, context and sibling
 * feature list arrive through package-private setters. The container, layout and camera info are
 * captured by the @CallSuper callbacks onCreate, onLayoutCreated and onCameraOpened, so overrides
 * of those must call super for the stored values and getters to work. onCameraOpened also forwards
 * the opened camera's parameters to onCameraSettingsApplied, and findFeature lets one feature
 * reach another through the shared list.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.library.camera.base.OpenedCameraInfo;

import java.util.List;

/**
 * Base class of a camera feature, notified about camera, container, layout and touch events.
 */
public abstract class CameraFeature {
    private final Object lock = new Object();

    private CameraContainer container;
    /**
     * Set in onLayoutCreated; null until then.
     */
    private MTCameraLayout layout;
    private Context context;
    private MTCamera camera;
    /**
     * Replaced on every onCameraOpened call, so it reflects the most recently opened camera.
     */
    private MTCamera.CameraInfo cameraInfo;
    /**
     * Read and written only through the package-private accessors below; nothing else in this
     * class consults it.
     */
    private boolean enabled;
    private int orientation;
    /**
     * Last value passed to setRotation, and 0 before any call.
     */
    private int rotation;

    /**
     * Sibling features supplied by setFeatures and searched by findFeature; null until set.
     */
    private List<CameraFeature> features;

    /**
     * Get the rotation of the feature container.
     *
     * @return The rotation angle of the feature container
     */
    protected int getRotation() {
        return rotation;
    }

    /**
     * Get a specified feature's instance.
     *
     * @param featureClass The feature class.
     * @param <T>          The feature generics.
     * @return The feature instance.
     */
    @Nullable
    protected <T extends CameraFeature> T findFeature(Class<T> featureClass) {
        // Scans the list in order and returns the first match. isInstance also matches subclasses,
        // so asking for a base type returns whichever subclass comes first. Returns null when the
        // list is unset or nothing matches.
        if (features != null) {
            for (CameraFeature feature : features) {
                if (featureClass.isInstance(feature)) {
                    return featureClass.cast(feature);
                }
            }
        }
        return null;
    }

    @CallSuper
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        // Stored before forwarding, so getCameraInfo already returns the new info inside
        // onCameraSettingsApplied.
        this.cameraInfo = cameraInfo;
        // Only OpenedCameraInfo carries Camera.Parameters; other info types, or null parameters,
        // skip the settings callback.
        if (cameraInfo instanceof OpenedCameraInfo) {
            Camera.Parameters parameters = ((OpenedCameraInfo) cameraInfo).getParameters();
            if (parameters != null) {
                onCameraSettingsApplied(cameraInfo.getCameraId(), cameraInfo.getFacing(), parameters);
            }
        }
    }

    protected void onCameraPreviewStarted(@NonNull MTCamera camera) {
    }

    protected void onCameraPreviewStopped(@NonNull MTCamera camera) {
    }

    protected void onCameraSettingsApplied(@NonNull String cameraId, @NonNull MTCamera.Facing facing, @NonNull Camera.Parameters parameters) {
    }

    protected void onCameraClosing(@NonNull MTCamera camera) {
    }

    protected void onCameraClosed(@NonNull MTCamera camera) {
    }

    protected void onCameraReleased(@NonNull MTCamera camera) {
    }

    protected void onCameraStarted(@NonNull MTCamera camera) {
    }

    protected void onCameraPreviewReady(@NonNull MTCamera camera) {
    }

    protected void onStateRestored(@NonNull CameraContainer container, @NonNull Bundle savedState) {
    }

    @CallSuper
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedState) {
        // Overrides must call super, otherwise the container is never stored.
        this.container = container;
    }

    @CallSuper
    protected void onLayoutCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedState) {
        // Overrides must call super so that getLayout returns this layout.
        this.layout = layout;
    }

    protected void onContainerAttached(@NonNull CameraContainer container) {
    }

    protected void onContainerResumed(@NonNull CameraContainer container) {
    }

    protected void onContainerPaused(@NonNull CameraContainer container) {
    }

    protected void onContainerStopped(@NonNull CameraContainer container) {
    }

    protected void onContainerDetached(@NonNull CameraContainer container) {
    }

    protected void onSecurityProgramsChecked(@NonNull List<MTCamera.SecurityProgram> securityPrograms) {
    }

    protected void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect previewCoverRect) {
    }

    protected void onPictureRectChanged(@NonNull Rect pictureRect, @NonNull Rect pictureCoverRect) {
    }

    protected void onDisplayRectChanged(@NonNull Rect displayRect, @NonNull Rect layoutCoverRect) {
    }

    @CallSuper
    protected void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @CallSuper
    protected void setRotation(int rotation) {
        // Overrides must call super, otherwise getRotation keeps returning the previous value.
        this.rotation = rotation;
    }

    protected void onCameraSwitched(@NonNull MTCamera camera) {
    }

    protected void onCameraConfigured(@NonNull MTCamera camera) {
    }

    protected void onCameraNoCuttingConfigured(@NonNull MTCamera camera) {
    }

    protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
    }

    protected void onCameraStartError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
    }

    protected void onCameraFocusChanged(@NonNull MTCamera camera) {
    }

    protected void onCameraPreviewChanged(@NonNull MTCamera camera) {
    }

    protected void onZoomChanged(float scale) {
    }

    protected void onCameraEvent(@NonNull MTCamera camera, MTCamera.PictureData pictureData) {
    }

    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio) {
    }

    protected void onAspectRatioSelected(@NonNull MTCamera.AspectRatio aspectRatio) {
    }

    protected void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize previewSize) {
    }

    protected void onPictureSizeChanged(@NonNull MTCamera.PictureSize pictureSize) {
    }

    protected void onPictureTaken(@NonNull MTCamera camera) {
    }

    /**
     * Annotated to run on a worker thread, so an override must not touch views directly. data is
     * the raw preview frame.
     */
    @WorkerThread
    protected void onPreviewFrame(byte[] data) {
    }

    /**
     * Package-private, so only classes in this package can query or toggle the flag.
     */
    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    protected MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Nullable
    protected MTCameraLayout getLayout() {
        return layout;
    }

    @NonNull
    protected MTCamera getCamera() {
        // Returns whatever setCamera stored, so the value is meaningful only after the camera has
        // been assigned.
        return camera;
    }

    protected Context getContext() {
        return context;
    }

    void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setFeatures(List<CameraFeature> features) {
        // The list is kept by reference, not copied, so later changes to it are visible to
        // findFeature.
        this.features = features;
    }

    protected void onPreviewStarted() {
    }

    protected void onResume() {
    }

    protected void onRelease() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }
    

    // Touch Event Listeners

    protected boolean onDown(MotionEvent e) {
        // Each boolean gesture hook defaults to false, reporting the event as not handled by this
        // feature. An override returns true to report it handled.
        return false;
    }

    protected boolean onMultiTouch(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    protected boolean onRotate(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onTwoFingerRotate(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    protected void onGestureEnd(MotionEvent e1, MotionEvent e2, boolean fingerLeft) {
    }

    /**
     * 短按事件处理，默认为空实现
     *
     * @param e 点击事件
     */
    protected void onSingleTap(MotionEvent e) {
    }

    protected void onTapFocus(PointF position, MotionEvent e) {
    }

    protected boolean onTrackball(MotionEvent event) {
        return false;
    }

    protected boolean onHover(MotionEvent event) {
        return false;
    }

    protected boolean onTouchUp(MotionEvent event) {
        return false;
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onTwoFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onDrag(MotionEvent e1, MotionEvent e2, MotionEvent previousMotion) {
        return false;
    }

    protected boolean onScale(MotionEvent e1, MotionEvent e2, float scale, float scaleFocusX) {
        return false;
    }

    protected boolean onPinchZoom(MotionEvent e, MotionEvent e1, float scaleX, float scaleFocus) {
        return false;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    protected boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    protected boolean onGenericMotion(MotionEvent event) {
        return false;
    }

    protected boolean onKeyDown(MotionEvent event) {
        return false;
    }

    protected boolean onKeyUp(MotionEvent event) {
        return false;
    }

    protected boolean onBackPressed() {
        // The default of false leaves the back press unhandled by this feature.
        return false;
    }
}
