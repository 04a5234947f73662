/*
 * A TextureView that shows video through a Surface wrapping its SurfaceTexture. Sizing follows the
 * same VideoLayoutHelper path as the surface view, but rotation is handled by swapping the
 * dimensions, scaling and rotating the view itself. On Jelly Bean and later, a
 * SurfaceTextureHolder keeps the texture across window detach. onSurfaceTextureDestroyed returns
 * the holder's availability, so a texture in use is not released, and attachSurface puts a stored
 * texture back on the view and reuses the existing Surface. The player and the texture can arrive
 * in either order, and whichever comes second triggers attachSurface.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.renvozo.mtplayer.MediaPlayer;
import com.renvozo.mtplayer.internal.SurfaceTextureHolder;
import com.renvozo.mtplayer.internal.VideoLayoutHelper;

public class MediaTextureView extends TextureView implements TextureView.SurfaceTextureListener, VideoDisplay {
	private static final String TAG = MediaTextureView.class.getSimpleName();
	private MediaPlayer player;

	private Surface surface;
	private SurfaceTexture surfaceTexture;

	private int videoWidth;
	private int videoHeight;
	private int rotation;
	/**
	 * Width-to-height ratio of the last computed layout; it starts at 1 and drives the scale in
	 * applyRotation.
	 */
	private float videoAspect;

	private int layoutMode = 1;

	private SurfaceTextureHolder textureHolder = new SurfaceTextureHolder();

	private int sarNum = -1;
	private int sarDen = -1;

	public MediaTextureView(Context context) {
		super(context);
		rotation = 0;
		videoAspect = 1;
		init();
	}

	public MediaTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotation = 0;
		videoAspect = 1;
		init();
	}

	private void init() {
		setSurfaceTextureListener(this);
	}

	/**
	 * At 90 or 270 degrees the dimensions are swapped before sizing, so a 1920x1080 video is laid
	 * out as a 1080x1920 box. videoAspect is taken from the result, since applyRotation needs it.
	 */
	private void updateLayout(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		videoWidth = width;
		videoHeight = height;

		int w = width;
		int h = height;
		if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
			w = videoHeight;
			h = videoWidth;
		}
		int[] size = VideoLayoutHelper.computeVideoLayout(getContext(), layoutMode, sarNum, sarDen, w, h, -1, -1);
		videoAspect = ((float) size[0]) / size[1];
		ViewGroup.LayoutParams param = getLayoutParams();
		if (param != null && (size[0] != param.width || size[1] != param.height)) {
			param.width = size[0];
			param.height = size[1];
			setLayoutParams(param);
		}
	}

	/**
	 * The view's bounds are the rotated box, so the content is scaled to the unrotated shape and
	 * then rotated. For example, for a 540x960 layout with aspect 0.5625, the view is scaled to
	 * 960x540, and a rotation of -90 brings it back to 540x960.
	 */
	private void applyRotation() {
		if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
			setScaleX(1.0f / videoAspect);
			setScaleY(videoAspect);
		} else {
			setScaleX(1.0f);
			setScaleY(1.0f);
		}
		setRotation(-(float) rotation);
	}

	private void attachSurface() {
		if (player == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Marking the holder unavailable makes a later onSurfaceTextureDestroyed return false,
			// so the texture survives the detach.
			textureHolder.setAvailable(false);
			SurfaceTexture holderTexture = textureHolder.getSurfaceTexture();
			// The holder already has a texture from before a detach. Putting it back on the view
			// keeps the existing Surface, which is handed to the player, so no new Surface is created.
			if (holderTexture != null) {
				// reuse the texture kept by the holder
				if (getSurfaceTexture() != holderTexture) {
					setSurfaceTexture(holderTexture);
				}
				player.setSurface(surface);
				return;
			}
			// On the first attach, the holder keeps the current texture for reuse after a detach.
			textureHolder.setSurfaceTexture(surfaceTexture);
		}

		// Without a texture the player is told to drop its surface. On older versions every attach
		// wraps the texture in a new Surface.
		if (surfaceTexture != null) {
			surface = new Surface(surfaceTexture);
			player.setSurface(surface);
		} else {
			player.setSurface(null);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//// VideoDisplay implementation
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void release() {
		// Clearing the holder's texture stops attachSurface from reusing it later.
		textureHolder.setSurfaceTexture(null);
		if (player != null) {
			surface = null;
			player.setSurface(null);
		}

		player = null;
	}

	@Override
	public void setVideoSize(int width, int height) {
		updateLayout(width, height);
		// Re-applies the stored rotation now that a size is known, which also sets the scale and
		// the view rotation.
		setVideoRotation(rotation);
	}

	@Override
	public void setSampleAspectRatio(int sarNum, int sarDen) {
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		updateLayout(videoWidth, videoHeight);
	}

	@Override
	public boolean hasSurface() {
		// Based on the Surface given to the player, not on the texture.
		return surface != null;
	}

	@Override
	public void setLayoutMode(int layout) {
		this.layoutMode = layout;
		updateLayout(videoWidth, videoHeight);
	}

	@Override
	public void setPlayer(MediaPlayer player) {
		// Setting the same player again is ignored, so its surface is not re-attached.
		if (this.player != player) {
			this.player = player;

			if (player != null && surfaceTexture != null) {
				attachSurface();
			}

			invalidate();
			requestLayout();
		}
	}

	@Override
	public void setVideoRotation(int degree) {
		rotation = degree;
		// The rotation is stored even before a size is known and is applied by the next
		// setVideoSize.
		if (videoWidth > 0 && videoHeight > 0) {
			updateLayout(videoWidth, videoHeight);
			applyRotation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The calls on either side of super let the holder act before and after the view's own
		// detach work.
		textureHolder.willDetachFromWindow();
		super.onDetachedFromWindow();
		textureHolder.didDetachFromWindow();
	}

	// ///////////////////////////////////////////////////////////////////////////
	//// SurfaceTextureListener implementation
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		Log.d(TAG, "----------onSurfaceTextureAvailable " + st);
		surfaceTexture = st;
		// With no player yet this returns early, and setPlayer attaches later.
		attachSurface();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		Log.d(TAG, "----------onSurfaceTextureDestroyed");
		surfaceTexture = st;
		// The return value decides whether TextureView releases the texture; false leaves it alive
		// for reuse.
		return textureHolder.isAvailable();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {
	}
}
