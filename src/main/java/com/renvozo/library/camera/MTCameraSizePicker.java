/*
 * Chooses a camera size in two stages. The candidates first pass through a chain of filters, run
 * in the order they were added. Then pickSize takes the entry at a percentage position among the
 * survivors. Each filter sees the previous filter's output, and once any filter leaves nothing the
 * chain stops and pickSize falls back to the caller's default. Both bundled filters keep their
 * input order, so the percentage maps onto the caller's original ordering.
 */
package com.renvozo.library.camera;

import android.support.annotation.Nullable;

import com.renvozo.library.camera.util.CameraLogger;

import java.util.ArrayList;
import java.util.List;

public class MTCameraSizePicker {
    /**
     * Applied in insertion order; adding the same filter twice makes it run twice.
     */
    private List<SizeFilter> filters = new ArrayList<>();

    /**
     * Percentage is clamped to 0..100 and mapped to index ceil(n*p/100)-1, with 0 meaning the
     * first entry. For 5 sizes, 50 gives ceil(2.5)-1=2, 100 gives 4 and 1 gives 0.
     */
    private <Size extends MTCamera.CameraSize> Size pickSizeAt(List<Size> sizes, int percentage) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }

        if (sizes.size() == 1) {
            return sizes.get(0);
        }

        if (percentage > 100) {
            percentage = 100;
        } else if (percentage < 0) {
            percentage = 0;
        }

        int index = 0;
        if (percentage != 0) {
            index = (int) Math.ceil(sizes.size() * percentage / 100.f) - 1;
        }

        return sizes.get(index);
    }

    @Nullable
    public <Size extends MTCamera.CameraSize> Size pickSize(List<Size> sizes,
                                                            int percentage,
                                                            @Nullable Size defaultSize) {
        List<Size> filteredSizes = filterSizes(sizes);
        if (filteredSizes == null || filteredSizes.isEmpty()) {
            return defaultSize;
        }

        // pickSizeAt returns null only for an empty list, which is already excluded above, so this
        // fallback is a second guard.
        Size size = pickSizeAt(filteredSizes, percentage);
        return size != null ? size : defaultSize;
    }

    @Nullable
    public <Size extends MTCamera.CameraSize> List<Size> filterSizes(List<Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }

        // With no filters, the caller's own list object is returned unchanged.
        List<Size> resultSizes = sizes;
        for (int i = 0; i < filters.size(); i++) {
            resultSizes = filters.get(i).filter(resultSizes);
            // A null or empty output ends the chain early, so later filters never receive an empty
            // list.
            if (resultSizes == null || resultSizes.isEmpty()) {
                return null;
            }
        }

        return resultSizes;
    }

    public void addFilter(SizeFilter filter) {
        filters.add(filter);
    }

    public interface SizeFilter {
        <Size extends MTCamera.CameraSize> List<Size> filter(List<Size> sizes);
    }

    /**
     * Bounds are inclusive. Mode 0 keeps sizes at least width by height in both dimensions; any
     * other mode keeps sizes no larger than that in both.
     */
    public static class SizeBoundsFilter implements SizeFilter {
        private int width;
        private int height;
        private int mode;

        /**
         * Takes height first and width second, the reverse of the field order.
         */
        public SizeBoundsFilter(int height, int width, int mode) {
            this.width = width;
            this.height = height;
            this.mode = mode;
        }

        @Override
        public <Size extends MTCamera.CameraSize> List<Size> filter(List<Size> sizes) {
            List<Size> resultSizes = new ArrayList<>();

            for (Size size : sizes) {
                if (mode == 0) {
                    if (size.width >= width && size.height >= height) {
                        resultSizes.add(size);
                    }
                } else {
                    if (size.width <= width && size.height <= height) {
                        resultSizes.add(size);
                    }
                }
            }

            return resultSizes;
        }
    }

    public static class AspectRatioFilter implements SizeFilter {
        private float[] aspectRatios;

        public AspectRatioFilter(float... aspectRatios) {
            this.aspectRatios = aspectRatios;
        }

        private boolean matchesRatio(float ratio, float exactRatio, float delta) {
            return Math.abs(ratio - exactRatio) <= delta;
        }

        /**
         * Filter the sizes by the first given aspect ratio that any size matches, exact match precedence.
         */
        @Override
        public <Size extends MTCamera.CameraSize> List<Size> filter(List<Size> sizes) {
            List<Size> resultSizes = new ArrayList<>();

            if (aspectRatios != null) {
                // Ratios are tried in the order given, and the first one that matches anything
                // decides the result. For example, 1440x1080 against 1.33 fails the exact test,
                // but its ratio of 1.3333 lies within 0.05, so the near pass keeps it.
                for (float aspectRatio : aspectRatios) {
                    // Find sizes with exactly this aspect ratio
                    for (Size size : sizes) {
                        // Width over height as a float; the exact pass uses zero tolerance, so it
                        // needs bit-identical floats.
                        float sizeAspectRatio = (float) size.width / size.height;
                        if (matchesRatio(sizeAspectRatio, aspectRatio, 0)) {
                            resultSizes.add(size);
                        }
                    }
                    CameraLogger.debug("MTCameraSizePicker", "Filter exact sizes by aspect ratio: " + resultSizes);

                    if (resultSizes.isEmpty()) {
                        // Find sizes with a near aspect ratio
                        for (Size size : sizes) {
                            float sizeAspectRatio = (float) size.width / size.height;
                            if (matchesRatio(sizeAspectRatio, aspectRatio, 0.05f)) {
                                resultSizes.add(size);
                            }
                        }
                        CameraLogger.debug("MTCameraSizePicker", "Filter near sizes by aspect ratio: " + resultSizes);
                    }

                    if (!resultSizes.isEmpty()) {
                        return resultSizes;
                    }
                }

            }

            // The list is still empty after any ratio that fails, so each ratio starts from an
            // empty list. When no ratio matches, or none were given, an empty list comes back, and
            // filterSizes treats that as no result.
            return resultSizes;
        }
    }
}
