/*
 * Mirrors generated Android resource identifiers as public constants, grouped by kind: view ids in
 * one nested class, and the styleable attribute array with its indexes in the other. Each value is
 * read from R when the class is initialised.
 */
package com.renvozo.mtplayer;

public final class ResourceIds {

    public static final class ViewIds {
        public static final int GlSurfaceView = R.id.GlSurfaceView;
        public static final int TextureView = R.id.TextureView;
        public static final int SurfaceView = R.id.SurfaceView;
        public static final int media_controller_play = R.id.media_controller_play;
        public static final int media_controller_buffering_progress = R.id.media_controller_buffering_progress;
        public static final int media_controller_group = R.id.media_controller_group;
        public static final int media_controller_duration = R.id.media_controller_duration;
        public static final int media_controller_progress_text = R.id.media_controller_progress_text;
        public static final int media_controller_time_current = R.id.media_controller_time_current;
        public static final int media_controller_play_progress = R.id.media_controller_play_progress;
        public static final int media_controller_pause = R.id.media_controller_pause;
    }

    public static final class VideoViewStyleable {

        /**
         * Attribute set for the video view; pass it to obtainStyledAttributes and read entries
         * with the index constants below.
         */
        public static final int[] MTVideoView = R.styleable.MTVideoView;

        /**
         * Index into the MTVideoView array, not a resource id itself.
         */
        public static final int MTVideoView_media_controller_layout = R.styleable.MTVideoView_media_controller_layout;

        public static final int MTVideoView_render_view = R.styleable.MTVideoView_render_view;

        public static final int MTVideoView_touch_show_controller_area = R.styleable.MTVideoView_touch_show_controller_area;
    }
}
