/*
 * Holds the value types shared across the camera code. The flash and focus enums convert both ways
 * between themselves and the strings of the Camera.Parameters API. AspectRatio classifies a
 * CameraSize by its width-to-height ratio. The size, area and picture classes only hold values.
 */
package com.renvozo.library.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The camera's shared types: facing, modes, errors, sizes, metering areas and picture data.
 */
public class MTCamera {

    public enum Facing {
        FRONT, BACK
    }

    /**
     * A flash mode; {@link #toString()} gives the value of {@link Camera.Parameters}.
     */
    public enum FlashMode {
        OFF(Camera.Parameters.FLASH_MODE_OFF),
        AUTO(Camera.Parameters.FLASH_MODE_AUTO),
        ON(Camera.Parameters.FLASH_MODE_ON),
        RED_EYE(Camera.Parameters.FLASH_MODE_RED_EYE),
        TORCH(Camera.Parameters.FLASH_MODE_TORCH);

        private final String value;

        FlashMode(String value) {
            this.value = value;
        }

        @Nullable
        public static FlashMode of(String value) {
            // Matches the exact parameter string with a linear search. An unknown string or a null
            // matches nothing and yields null.
            for (FlashMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * A focus mode; {@link #toString()} gives the value of {@link Camera.Parameters}.
     */
    public enum FocusMode {
        AUTO(Camera.Parameters.FOCUS_MODE_AUTO),
        INFINITY(Camera.Parameters.FOCUS_MODE_INFINITY),
        MACRO(Camera.Parameters.FOCUS_MODE_MACRO),
        FIXED(Camera.Parameters.FOCUS_MODE_FIXED),
        EDOF(Camera.Parameters.FOCUS_MODE_EDOF),
        CONTINUOUS_PICTURE(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE),
        CONTINUOUS_VIDEO(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        private final String value;

        FocusMode(String value) {
            this.value = value;
        }

        @Nullable
        public static FocusMode of(String value) {
            // Uses the same lookup as FlashMode.of, so an unknown string or a null gives null.
            for (FocusMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum CameraError {
        FAILED_TO_GET_CAMERA_INFO,
        OPEN_CAMERA_ERROR,
        OPEN_CAMERA_TIMEOUT,
        CLOSE_CAMERA_ERROR,
        SET_SURFACE_ERROR,
        INIT_CAMERA_PARAMETERS_ERROR,
        START_PREVIEW_ERROR,
        STOP_PREVIEW_ERROR,
        TRIGGER_AUTO_FOCUS_ERROR
    }

    /**
     * Width to height ratios of a preview; {@link #FULL_SCREEN} is any other.
     */
    public enum AspectRatio {
        /**
         * FULL_SCREEN has the value 0, so the loop in of() matches it only for a ratio near 0. For
         * example, a width of 0 such as 0x720 gives ratio 0 and maps here.
         */
        FULL_SCREEN(0), RATIO_4_3(4f / 3), RATIO_16_9(16f / 9), RATIO_1_1(1);

        public final float value;

        AspectRatio(float value) {
            this.value = value;
        }

        @NonNull
        public static AspectRatio of(CameraSize size) {
            // The cast makes this a float division. For example, 1920x1080 gives 1.778, which lies
            // within 0.05 of 16/9 and so maps to RATIO_16_9, and 1280x960 gives 1.333, which maps
            // to RATIO_4_3.
            float ratio = (float) size.width / size.height;
            // Values are tried in declaration order and the first within 0.05 wins. For example,
            // 2340x1080 gives 2.167, which is close to none of them, so FULL_SCREEN is returned
            // after the loop. A height of 0 yields Infinity or NaN, which also matches nothing.
            for (AspectRatio aspectRatio : values()) {
                if (Math.abs(aspectRatio.value - ratio) <= 0.05f) {
                    return aspectRatio;
                }
            }
            return FULL_SCREEN;
        }
    }

    public interface CameraInfo {
        @NonNull
        String getCameraId();

        @NonNull
        Facing getFacing();
    }

    public static class CameraSize {
        public final int width;
        public final int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            // Only width and height are compared, so a PreviewSize and a PictureSize with the same
            // dimensions are equal to each other.
            return o instanceof CameraSize && ((CameraSize) o).width == width && ((CameraSize) o).height == height;
        }

        @Override
        public int hashCode() {
            // This agrees with equals. For example, 1920x1080 hashes to 1920*31+1080 = 60600.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            // Produces text of the form 1920x1080.
            return width + "x" + height;
        }
    }

    public static class PreviewSize extends CameraSize {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends CameraSize {
        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * An area in the camera's coordinates (-1000..1000 on each axis) with its weight (1..1000).
     */
    public static class MeteringArea {
        public final Rect rect;
        public final int weight;

        public MeteringArea(Rect rect, int weight) {
            // Stores the rect reference and the weight exactly as given. The ranges in the class
            // comment are not checked here.
            this.rect = rect;
            this.weight = weight;
        }
    }

    public static class PictureData {
        /**
         * The field is public and mutable, and it holds whatever array is assigned, without
         * copying it.
         */
        public byte[] data;
    }

    public static class SecurityProgram {
    }
}
