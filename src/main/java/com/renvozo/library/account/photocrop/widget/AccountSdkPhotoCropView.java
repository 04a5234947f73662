/*
 * Displays a bitmap under a fixed crop box that the user drags and pinch-zooms, then springs it
 * back so the box stays covered. onSizeChanged builds the box from padding and ratio and fits the
 * bitmap; onTouchEvent edits bitmapMatrix relative to a matrix saved at gesture start. On release
 * correctBounds works out the needed scale and shift, and startAnimation applies them to
 * bitmapMatrix at once while drawFrame replays the change frame by frame from the pre-move matrix.
 * The host reads back the box, scale and matrix to crop the same pixels.
 */
package com.renvozo.library.account.photocrop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.account.R;
import com.renvozo.library.util.bitmap.BitmapUtils;

public class AccountSdkPhotoCropView extends View {

	private Bitmap bitmap;

	private final int NONE = 0;

	private final int DRAG = 1;

	private final int ZOOM = 2;

	private int touchMode = NONE;

	private PointF downPoint = new PointF();

	private PointF midPoint = new PointF();

	private float startDistance = 1;

	private int viewWidth;

	private int viewHeight;

	private boolean hasLayout = false;

	private float[] matrixValues = new float[9];

	private float translateX;

	private float translateY;

	/**
	 * Current uniform scale of bitmapMatrix, refreshed from its X scale on each draw; the host
	 * scales source pixels by it when cropping.
	 */
	private float bitmapScale = 1f;

	private Matrix bitmapMatrix = new Matrix();

	private Matrix savedMatrix = new Matrix();

	private PointF center = new PointF();

	private float fitScale;

	private float bitmapWidth;

	private float bitmapHeight;

	private float bitmapTop;

	private float bitmapLeft;

	private final int MAX_ZOOM = 3;

	/**
	 * Zoom ceiling of three times the fit scale; correctBounds scales back any zoom beyond it.
	 */
	private float fitMaxScale = 1f;

	private float animDx;

	private float animDy;

	private float animScaleStep;

	private boolean animating = false;

	private Matrix animStartMatrix = new Matrix();

	private Matrix animMatrix = new Matrix();

	private PointF pivot = new PointF();

	private long animStartTime = -1;

	/**
	 * Animation length in milliseconds; animDx, animDy and animScaleStep are totals divided by it.
	 */
	private long animDuration = 130;

	/**
	 * Stays set for the length of a correction animation so onTouchEvent ignores touches until
	 * drawFrame ends it.
	 */
	private boolean animLocked = false;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int borderWidth = 2;

	private int clipPadding = 0;

	private float clipRadius = 0.0f;

	/**
	 * Color painted outside the crop box; transparent skips the fill.
	 */
	private int shadeColor = 0x00000000;

	private float clipRatio = 1f;

	private Path clipPath = new Path();

	private RectF cropRect = new RectF();

	public AccountSdkPhotoCropView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public AccountSdkPhotoCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private float spacing(MotionEvent event) {
		// Stays 1 when a second pointer can't be read, which keeps the result usable as the zoom
		// divisor.
		float distance = 1;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			distance = (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
		}
		return distance;
	}

	/**
	 * 把图片缩放并居中显示
	 */
	private void fitBitmapToView() {
		// Picks the larger of the width-fit and box-height-fit scales so the bitmap spans both the
		// view width and the box height, then centers it. Example: a 720x480 bitmap, 1080-wide
		// view and 1000-tall box give max(1.5, 2.083) = 2.083, a 1500x1000 image that exactly
		// fills the box height.
		if (BitmapUtils.isAvailableBitmap(bitmap)) {
			bitmapMatrix.reset();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleWidth = viewWidth * 1.0f / width;
			float scaleHeight = viewHeight * 1.0f / height;
			//最好保证宽或者高的fit模式选择一个铺满
			if (cropRect != null && cropRect.height() > 0) {
				scaleHeight = cropRect.height() * 1.0f / height;
			}
			fitScale = Math.max(scaleWidth, scaleHeight);
			fitMaxScale = fitScale * MAX_ZOOM;
			center.set(viewWidth / 2, viewHeight / 2);
			bitmapMatrix.postScale(fitScale, fitScale);
			bitmapWidth = bitmap.getWidth() * fitScale;
			bitmapHeight = bitmap.getHeight() * fitScale;
			bitmapLeft = viewWidth / 2 - bitmapWidth / 2;
			bitmapTop = viewHeight / 2 - bitmapHeight / 2;
			bitmapMatrix.postTranslate(bitmapLeft, bitmapTop);
			postInvalidate();
		}
	}

	private void startAnimation(float dx, float dy, float scale, float x, float y) {

		// Applies the final scale about x, y and the shift to bitmapMatrix right away; drawFrame
		// animates only the picture from animStartMatrix. Callers pass pivot as x, y, the same
		// point drawFrame scales about, so the last frame matches the final matrix.
		if (dx != 0 || dy != 0 || scale != 1f) {

			animDx = dx / animDuration;
			animDy = dy / animDuration;
			animScaleStep = 1f;
			if (scale != 1f) {
				animScaleStep = (scale - 1f) / animDuration;
			}
			animStartMatrix.set(bitmapMatrix);
			animLocked = true;
			animating = true;
			animStartTime = System.currentTimeMillis();

			bitmapMatrix.postScale(scale, scale, x, y);
			bitmapMatrix.postTranslate(dx, dy);
		}
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountSdkPhotoCropView);
			clipPadding = a.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_padding, 0);
			// Without attributes the field defaults stand, including border width 2 and a
			// transparent shade; with attributes, a missing width attribute yields 0.
			borderWidth = a.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_width, 0);
			shadeColor = a.getColor(R.styleable.AccountSdkPhotoCropView_account_crop_color,
					Color.parseColor("#99000000"));
			clipRadius = a.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_radius, 0);
			int clipWidth = a.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_rect_width, 1);
			int clipHeight = a.getDimensionPixelOffset(
					R.styleable.AccountSdkPhotoCropView_account_crop_rect_height, 1);
			// Ratio is box width over height, e.g. 4 and 3 give 1.333, so onSizeChanged makes the
			// box three quarters as tall as wide.
			clipRatio = clipWidth * 1.0f / clipHeight;
			a.recycle();
		}

		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		try {
			if (Build.VERSION.SDK_INT > 10) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawFrame(Canvas canvas) {
		if (animating) {
			animMatrix.set(animStartMatrix);
			long elapsed = System.currentTimeMillis() - animStartTime;
			// Linear interpolation per elapsed millisecond: at 65 ms of 130, a 2x scale has
			// reached 1.5x and half the shift; invalidate keeps frames coming until elapsed passes
			// the duration.
			if (elapsed <= animDuration) {
				float scale = 1f;
				if (animScaleStep != 1f) {
					scale = elapsed * animScaleStep + 1f;
					animMatrix.postScale(scale, scale, pivot.x, pivot.y);
				}
				float tranX = elapsed * animDx;
				float tranY = elapsed * animDy;
				animMatrix.postTranslate(tranX, tranY);
				canvas.drawBitmap(bitmap, animMatrix, null);
				invalidate();
			} else {
				endAnimation();
				canvas.drawBitmap(bitmap, bitmapMatrix, null);
			}
		} else {
			canvas.drawBitmap(bitmap, bitmapMatrix, null);
		}
	}

	private void computeMidPoint(PointF point, MotionEvent event) {
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshMatrixValues() {
		if (BitmapUtils.isAvailableBitmap(bitmap)) {
			// The X scale serves as the uniform scale because every scale applied to this matrix
			// uses equal X and Y factors.
			bitmapMatrix.getValues(matrixValues);
			//当前X的像素位置
			translateX = matrixValues[Matrix.MTRANS_X];
			//当前Y的像素位置
			translateY = matrixValues[Matrix.MTRANS_Y];
			//当前的图片缩放倍率
			bitmapScale = matrixValues[Matrix.MSCALE_X];
			bitmapWidth = bitmap.getWidth() * bitmapScale;
			bitmapHeight = bitmap.getHeight() * bitmapScale;
			bitmapLeft = viewWidth / 2 - bitmapWidth / 2;
			bitmapTop = viewHeight / 2 - bitmapHeight / 2;
		}
	}

	private void endAnimation() {
		animating = false;
		animLocked = false;
		animMatrix.reset();
		animStartMatrix.reset();
	}

	/**
	 * Runs on finger release: caps over-zoom at fitMaxScale about the pinch midpoint, then either
	 * enlarges the bitmap to cover the box or shifts it so no gap shows inside the box, and passes
	 * the result to startAnimation.
	 */
	private void correctBounds() {
		if (BitmapUtils.isAvailableBitmap(bitmap)) {
			//是否进行了缩放动作
			boolean needScale = false;
			float scale = 1f;
			if (bitmapScale > fitMaxScale) {
				needScale = true;
				scale = fitMaxScale / bitmapScale;
			}
			refreshMatrixValues();
			// The bitmap's current center in view coordinates, the point every later scale in this
			// method uses.
			pivot.set(translateX + bitmapWidth / 2, translateY + bitmapHeight / 2);
			// These locals shadow the fields and collect the correcting shift, while
			// this.translateX and this.translateY hold the bitmap's left and top edges after any
			// zoom cap.
			float translateX = 0;
			float translateY = 0;
			if (needScale) {
				Matrix matrix = new Matrix();
				matrix.set(bitmapMatrix);
				matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				matrix.getValues(matrixValues);
				this.translateX = matrixValues[Matrix.MTRANS_X];
				this.translateY = matrixValues[Matrix.MTRANS_Y];
				bitmapScale = matrixValues[Matrix.MSCALE_X];
				bitmapWidth = bitmap.getWidth() * bitmapScale;
				bitmapHeight = bitmap.getHeight() * bitmapScale;
				bitmapLeft = viewWidth / 2 - bitmapWidth / 2;
				bitmapTop = viewHeight / 2 - bitmapHeight / 2;
				translateX = this.translateX + bitmapWidth / 2 - pivot.x;
				translateY = this.translateY + bitmapHeight / 2 - pivot.y;
			}

			//模式contain
			float scaleModeContain = Math.max(cropRect.width() * 1.0f / bitmapWidth,
					cropRect.height() * 1.0f / bitmapHeight);

			// A ratio above 1 means the bitmap is narrower or shorter than the box, e.g. a
			// 900-wide box over an 800-wide bitmap gives 1.125; the bitmap is then scaled up about
			// its center and that center moved onto the box center, skipping the edge checks.
			if (scaleModeContain > 1) {
				startAnimation(cropRect.centerX() - pivot.x, cropRect.centerY() - pivot.y, scaleModeContain, pivot.x,
						pivot.y);
				return;
			}

			//到顶的距离情况，负数代表超出顶部区域
			float deltaTop = this.translateY - cropRect.top;
			//到左的距离情况，负数代表超出左侧区域
			float deltaLeft = this.translateX - cropRect.left;
			// A positive deltaLeft means a gap left of the bitmap, closed by moving its left edge
			// onto the box edge; a negative deltaTop keeps the top edge above the box and only
			// pulls the bitmap down by any gap below. Example: box 1000 tall, bitmap 1200 tall,
			// deltaTop -300 leaves the bottom 100 short, so it moves down 100.
			float cropHeight = cropRect.height();
			float cropWidth = cropRect.width();
			if (deltaLeft > 0) {
				if (deltaTop < 0) {
					if (bitmapHeight < cropHeight) {
						//图高 < 框高
						translateY += -(deltaTop + (bitmapHeight - cropHeight) / 2);
					} else {
						//回退一点点
						translateY += Math.max((cropHeight - (bitmapHeight + deltaTop)), 0);
					}

					if (bitmapWidth < cropWidth) {
						//图宽 < 框宽
						translateX += -(deltaLeft + (bitmapWidth - cropWidth) / 2);
					} else {
						//回退到顶到位置
						translateX += -deltaLeft;
					}

				} else {
					if (bitmapHeight < cropHeight) {
						//图高 < 框高
						translateY += -(deltaTop + (bitmapHeight - cropHeight) / 2);
					} else {
						//回退到顶到位置
						translateY += -deltaTop;
					}

					if (bitmapWidth < cropWidth) {
						//图宽 < 框宽
						translateX += -(deltaLeft + (bitmapWidth - cropWidth) / 2);
					} else {
						//回退到顶到位置
						translateX += -deltaLeft;
					}
				}
			} else {
				//deltaTop<0
				if (deltaTop < 0) {
					if (bitmapWidth < cropWidth) {
						//图宽 < 框宽
						translateX += -(deltaLeft + (bitmapWidth - cropWidth) / 2);
					} else {
						//回退一点
						translateX += Math.max(((cropWidth - (bitmapWidth + deltaLeft))), 0);
					}
					if (bitmapHeight < cropHeight) {
						//图高 < 框高
						translateY += -(deltaTop + (bitmapHeight - cropHeight) / 2);
					} else {
						//回退一点点
						translateY += Math.max((cropHeight - (bitmapHeight + deltaTop)), 0);
					}
				} else {
					// Here the left edge is at or past the box's left edge, so only a gap on the
					// right is closed.
					translateX += Math.max(((cropWidth - (bitmapWidth + deltaLeft))), 0);
					if (bitmapHeight < cropHeight) {
						//图高 < 框高
						translateY += -(deltaTop + (bitmapHeight - cropHeight) / 2);
					} else {
						//回退到顶到位置
						translateY += -deltaTop;
					}

				}

			}
			// With zero shift and scale 1 startAnimation does nothing, so no animation starts.
			startAnimation(translateX, translateY, scale, pivot.x, pivot.y);

		}
	}

	/**
	 * Returns the live matrix, which already holds the end state of any running animation.
	 */
	public Matrix getBitmapMatrix() {
		return bitmapMatrix;
	}

	public float getBitmapScale() {
		return bitmapScale;
	}

	public RectF getCropRect() {
		return cropRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing, not even the box outline, is drawn until a usable bitmap is set. The DIFFERENCE
		// clip limits the shade to everything outside the rounded box, and the restore lets the
		// outline be stroked on top.
		if (BitmapUtils.isAvailableBitmap(bitmap)) {
			refreshMatrixValues();
			drawFrame(canvas);
			canvas.save();
			canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			if (shadeColor != Color.TRANSPARENT) {
				canvas.drawColor(shadeColor);
			}
			canvas.restore();
			canvas.drawRoundRect(cropRect, clipRadius, clipRadius, paint);
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		hasLayout = true;
		viewWidth = w;
		viewHeight = h;

		// Example: a 1080x1920 view with padding 40 and ratio 1 gives a 1000x1000 box from top 460
		// to 1460, inset by the padding and vertically centered.
		float clipWidth = viewWidth - clipPadding * 2.0f;
		float clipHeight = clipWidth / clipRatio;

		cropRect.left = clipPadding;
		cropRect.top = h / 2 - clipHeight / 2.0f;
		cropRect.right = w - clipPadding;
		cropRect.bottom = cropRect.top + clipHeight;

		clipPath.reset();
		clipPath.addRoundRect(cropRect, clipRadius, clipRadius, Path.Direction.CCW);
		// The bitmap is refit on every size change, discarding any drag or zoom.
		fitBitmapToView();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false during a correction animation drops the whole gesture, since the view
		// then gets no further events for it.
		if (animLocked) {
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = DRAG;
				savedMatrix.set(bitmapMatrix);
				downPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture, so after a pinch the remaining finger does
			// nothing until the next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				touchMode = NONE;
				correctBounds();
				break;
			case MotionEvent.ACTION_MOVE:
				// Both modes rebuild from savedMatrix, so each move applies the total change since
				// the gesture start rather than accumulating deltas; zoom is current finger
				// spacing over spacing at pointer down, e.g. 300 over 200 gives 1.5x about the
				// midpoint.
				if (touchMode == DRAG) {
					bitmapMatrix.set(savedMatrix);
					bitmapMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
				} else if (touchMode == ZOOM) {
					float distance = spacing(event);
					float scale = distance / startDistance;
					bitmapMatrix.set(savedMatrix);
					bitmapMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMode = ZOOM;
				savedMatrix.set(bitmapMatrix);
				startDistance = spacing(event);
				computeMidPoint(midPoint, event);
				break;
		}
		postInvalidate();
		return true;
	}

	/**
	 * 设置图片
	 *
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Before the first layout the view size is unknown, so fitting waits for onSizeChanged.
		if (BitmapUtils.isAvailableBitmap(this.bitmap) && hasLayout) {
			fitBitmapToView();
		}

	}

	/**
	 * Padding, ratio and the clip path's radius take effect only at the next onSizeChanged, which
	 * rebuilds the box and path, so set them before layout; the outline radius and width apply at
	 * the next draw.
	 */
	public void setClipBoxPadding(int clipBoxPadding) {
		clipPadding = clipBoxPadding;
	}

	public void setClipBoxRadius(float clipBoxRadius) {
		clipRadius = clipBoxRadius;
	}

	public void setClipBoxRatio(float clipBoxRatio) {
		clipRatio = clipBoxRatio;
	}

	/**
	 * Updates the stroke immediately so the next draw uses the new width.
	 */
	public void setClipBoxWidth(int clipBoxWidth) {
		borderWidth = clipBoxWidth;
		if (paint != null) {
			paint.setStrokeWidth(borderWidth);
		}
	}
}
