/*
 * Holds a bitmap under a fixed square crop frame and moves it with a single view matrix that the
 * touch calls change. Each gesture saves the matrix at its start and rebuilds it from that saved
 * copy on every move. When the gesture ends, keepFrameCovered scales and shifts the picture back
 * so it fills the frame. getCroppedBitmap then draws the same matrix into an offscreen square, so
 * what is cut out matches what the user sees. init must run before any other call because every
 * method reads bitmap and frame.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture under a square crop frame centred in the given area. The picture is dragged and
 * pinch-zoomed by the touch calls of the hosting activity, always covering the frame, and the part
 * inside the frame is cut out as a square bitmap.
 */
public class CropImageView extends ImageView {

    /**
     * The current bitmap-to-view transform; it holds only uniform scales and translations, with no
     * rotation.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a drag or pinch, so each move applies the whole offset
     * from the start rather than adding small steps that could drift.
     */
    private final Matrix startMatrix = new Matrix();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private float minScale;
    private float startX;
    private float startY;
    /**
     * Finger spacing when the pinch began; zoom divides by it.
     */
    private float startDistance;
    /**
     * Pinch centre, fixed for the whole pinch, so the picture scales about where the fingers first
     * met.
     */
    private float midX;
    private float midY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The frame is the largest square centred in width x height; the picture starts scaled to
     * cover it and centred on it.
     */
    public void init(Context context, int width, int height, Bitmap bitmap) {
        this.bitmap = bitmap;
        float side = Math.min(width, height);
        // Example: 1080 x 1920 gives side 1080 and frame (0, 420, 1080, 1500).
        frame.set((width - side) / 2f, (height - side) / 2f, (width + side) / 2f, (height + side) / 2f);
        // The larger ratio makes the shorter bitmap side fill the frame. A 2000 x 1000 bitmap in a
        // side of 1080 gives max(0.54, 1.08) = 1.08, so it shows as 2160 x 1080.
        minScale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        matrix.setScale(minScale, minScale);
        // Centres the scaled picture on the frame: with the numbers above, x = 540 - 1080 = -540
        // and y = 960 - 540 = 420.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2f,
                frame.centerY() - bitmap.getHeight() * minScale / 2f);
        // setImageMatrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
        setImageMatrix(matrix);
    }

    public void onTouchDown(MotionEvent event) {
        startMatrix.set(matrix);
        startX = event.getX();
        startY = event.getY();
    }

    public void drag(MotionEvent event) {
        matrix.set(startMatrix);
        // Offset measured from the touch-down point and applied to the saved matrix, so the
        // picture follows the finger exactly.
        matrix.postTranslate(event.getX() - startX, event.getY() - startY);
        setImageMatrix(matrix);
    }

    public void onDragEnd() {
        keepFrameCovered();
    }

    public void onPointerDown(MotionEvent event) {
        // A pinch needs two fingers; with one, no pinch state is saved.
        if (event.getPointerCount() < 2) {
            return;
        }
        startMatrix.set(matrix);
        startDistance = distance(event);
        midX = (event.getX(0) + event.getX(1)) / 2f;
        midY = (event.getY(0) + event.getY(1)) / 2f;
    }

    public void zoom(MotionEvent event) {
        // The distance check keeps a pinch that started with both fingers on one point, or a zoom
        // before any pinch start, from dividing by zero.
        if (event.getPointerCount() < 2 || startDistance <= 0) {
            return;
        }
        // Example: fingers 200 px apart at the start and 300 px now give scale 1.5 about (midX,
        // midY).
        float scale = distance(event) / startDistance;
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, midX, midY);
        setImageMatrix(matrix);
    }

    public void onZoomEnd() {
        keepFrameCovered();
    }

    /**
     * The part of the picture inside the frame, scaled to outputSize x outputSize.
     */
    public Bitmap getCroppedBitmap(int outputSize) {
        Matrix toOutput = new Matrix(matrix);
        // Moves the frame's top-left corner to the origin so that the frame area lands at (0, 0)
        // in the output.
        toOutput.postTranslate(-frame.left, -frame.top);
        // Example: a 1080 px frame and outputSize 540 give 0.5. Picture parts outside the frame
        // map outside the output and are clipped by the canvas.
        float scale = outputSize / frame.width();
        toOutput.postScale(scale, scale);
        Bitmap output = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths pixels when the picture is scaled while it is drawn.
        new Canvas(output).drawBitmap(bitmap, toOutput, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Scales the picture back up to the smallest covering size and moves it so no edge lies
     * inside the frame.
     */
    private void keepFrameCovered() {
        RectF shown = shownRect();
        // Works because matrix only ever scales uniformly, so the shown width over the bitmap
        // width is the current scale.
        float scale = shown.width() / bitmap.getWidth();
        if (scale < minScale) {
            float grow = minScale / scale;
            // Grows about the frame centre so the picture stays in place over the frame; the rect
            // is then read again for the shift check.
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            shown = shownRect();
        }
        float dx = 0;
        float dy = 0;
        // Each axis has at most one edge inside the frame after the growth, so one correction per
        // axis is enough. Example: shown.left 100 and frame.left 0 give dx = -100.
        if (shown.left > frame.left) {
            dx = frame.left - shown.left;
        } else if (shown.right < frame.right) {
            dx = frame.right - shown.right;
        }
        if (shown.top > frame.top) {
            dy = frame.top - shown.top;
        } else if (shown.bottom < frame.bottom) {
            dy = frame.bottom - shown.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF shownRect() {
        // A new rect on each call, because mapRect overwrites its argument with the mapped bounds.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
