/*
 * Each setter returns a builder, so several settings can be chained before a single commit call
 * applies them all at once.
 */
package com.renvozo.library.camera.base.params;

import com.renvozo.library.camera.MTCamera;

/**
 * Collects camera settings; {@link #commit()} applies them together and tells whether that worked.
 */
public interface CameraParamsBuilder {
    CameraParamsBuilder setZoom(int zoom);

    CameraParamsBuilder setFlashMode(MTCamera.FlashMode flashMode);

    CameraParamsBuilder setFocusMode(MTCamera.FocusMode focusMode);

    CameraParamsBuilder setPictureSize(MTCamera.PictureSize pictureSize);

    CameraParamsBuilder setPreviewSize(MTCamera.PreviewSize previewSize);

    CameraParamsBuilder setOisEnabled(boolean enabled);

    CameraParamsBuilder setPreviewFps(int fps);

    CameraParamsBuilder setBeautyLevel(int beautyLevel);

    boolean commit();
}
