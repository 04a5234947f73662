/*
 * Contract shared by the video views: attach a player, report surface state, and apply size,
 * aspect and rotation.
 */
package com.renvozo.mtplayer.widget;

import com.renvozo.mtplayer.MediaPlayer;

public interface VideoDisplay {

	void release();
	void setVideoSize(int width, int height);
	void setSampleAspectRatio(int num, int den);
	boolean hasSurface();

	void setLayoutMode(int mode);
	void setPlayer(MediaPlayer player);
	void setVideoRotation(int degree);
}
