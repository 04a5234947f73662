/*
 * A SurfaceView that hands its SurfaceHolder to a MediaPlayer and resizes itself to fit the video.
 * The surface callbacks keep surfaceHolder in step with the surface's lifetime and attach or
 * detach it on the player. Because the player and the surface can arrive in either order,
 * setPlayer attaches at once if a surface exists, and otherwise surfaceCreated does it. Size,
 * sample aspect ratio and layout mode all go through updateLayout, which asks VideoLayoutHelper
 * for the view size.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.renvozo.mtplayer.MediaPlayer;
import com.renvozo.mtplayer.internal.VideoLayoutHelper;

public class MediaSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoDisplay {
	private static final String TAG = MediaSurfaceView.class.getSimpleName();

	private MediaPlayer player;

	private int videoWidth;
	private int videoHeight;
	private int layoutMode = 1;

	private SurfaceHolder surfaceHolder;
	/**
	 * -1 until setSampleAspectRatio is called; passed to VideoLayoutHelper as is.
	 */
	private int sarNum = -1;
	private int sarDen = -1;

	public MediaSurfaceView(Context context) {
		super(context);
		init();
	}

	public MediaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		// Push buffers are required for video output on older Android versions; newer versions set
		// the type on their own.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Non-positive sizes are ignored, so aspect or mode changes made before the first video size
	 * do nothing. The stored size lets those changes recompute later. Layout params are reassigned
	 * only when the size differs, which avoids extra layout passes, and the buffer is fixed to the
	 * video's pixel size while the view itself is scaled.
	 */
	private void updateLayout(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		videoWidth = width;
		videoHeight = height;

		int[] size = VideoLayoutHelper.computeVideoLayout(getContext(), layoutMode, sarNum, sarDen, width, height, -1, -1);
		ViewGroup.LayoutParams param = getLayoutParams();
		if (param != null && (size[0] != param.width || size[1] != param.height)) {
			param.width = size[0];
			param.height = size[1];
			setLayoutParams(param);
		}

		if (surfaceHolder != null) {
			surfaceHolder.setFixedSize(width, height);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//// VideoDisplay implementation
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void release() {
		if (player != null) {
			// Detaching the display lets the player drop this view's surface.
			player.setDisplay(null);
		}
		player = null;
	}

	@Override
	public void setVideoSize(int width, int height) {
		updateLayout(width, height);
	}

	@Override
	public void setSampleAspectRatio(int sarNum, int sarDen) {
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		updateLayout(videoWidth, videoHeight);
	}

	@Override
	public boolean hasSurface() {
		return surfaceHolder != null;
	}

	@Override
	public void setLayoutMode(int layout) {
		this.layoutMode = layout;
		updateLayout(videoWidth, videoHeight);
	}

	@Override
	public void setPlayer(MediaPlayer player) {
		this.player = player;

		if (player != null) {
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			// Keeps the screen awake during playback.
			player.setScreenOnWhilePlaying(true);
		}

		invalidate();
		requestLayout();
	}

	@Override
	public void setVideoRotation(int degree) {
		// Rotation is only logged; the view keeps its orientation.
		Log.e("", "SurfaceView doesn't support rotation (" + degree + ")!\n");
	}


	// ///////////////////////////////////////////////////////////////////////////
	//// SurfaceHolder.Callback implementation
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "---------surfaceChanged" + " w=" + width + " h" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "---------surfaceCreated : " + " holder : " + holder + "  --[obj]" + MediaSurfaceView.this.hashCode());
		// The holder is stored before attaching so that a player set later can also use it.
		surfaceHolder = holder;
		if (player != null && holder != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "----------surfaceDestroyed");
		// Cleared before detaching, so hasSurface reports false from here on.
		surfaceHolder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}

}
