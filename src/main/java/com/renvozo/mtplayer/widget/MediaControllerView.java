/*
 * Shows and hides a media control overlay on touch, keeps a seek bar and time labels in step with
 * a PlayerControl, and toggles play and pause. A Handler carries two messages: a delayed hide, and
 * a progress refresh that re-posts itself to the next whole second while the controls are shown,
 * the player is playing and the user is not dragging. The showing and dragging flags are shared by
 * the listeners, the handler and show/hide to gate those refreshes. The constructor runs
 * initViews, which creates the formatter that formatTime needs. setPlayer must be given a player
 * before show or a touch, because show reads the player's playing state.
 */
package com.renvozo.mtplayer.widget;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.mtplayer.ResourceIds;

import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView implements ControllerView {
	/**
	 * Used as the progress bar maximum, so positions map to thousandths of the duration; for
	 * example, 30000 ms of 120000 ms gives 250.
	 */
	private static final int SEEKBAR_RESOLUTION = 1000;
	private static final int MESSAGE_HIDE = 1;
	private static final int MESSAGE_SHOW_PROGRESS = 2;

	private PlayerControl playerControl;

	private View controlGroup;
	private ProgressBar progressBar;
	private ProgressBar bufferingBar;
	private TextView bufferingText;
	private TextView durationText;
	private TextView currentTimeText;

	private View pauseButton;
	private View playButton;

	private boolean showing;
	private boolean dragging;
	/**
	 * Auto-hide delay in milliseconds used by show() and by setShowing(true).
	 */
	private int showTimeout = 3000;

	private View.OnTouchListener userTouchListener;

	private StringBuilder formatBuilder;
	private Formatter formatter;

	/**
	 * Returning true for events the user listener did not consume keeps the gesture claimed, so
	 * the root view also receives the matching ACTION_UP that toggles visibility.
	 */
	private View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (userTouchListener != null && userTouchListener.onTouch(v, event)) {
					//consumed by user
					return false;
				} else {
					if (showing) {
						hide();
					} else {
						show();
					}
				}
			}
			return true;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View parent) {
			togglePlayPause();
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the controls up for the whole drag, and removing pending
			// refresh ticks stops them from moving the thumb under the finger.
			show(3600000);

			dragging = true;
			messageHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser) {
				// This only updates the label; the seek itself waits for release. For example, a
				// 200000 ms duration at progress 500 shows 01:40.
				long newposition = (playerControl.getDuration() * progress) / SEEKBAR_RESOLUTION;
				if (currentTimeText != null) {
					currentTimeText.setText(formatTime((int) newposition));
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			// Same mapping as while dragging, so the player seeks exactly once, to the released
			// position.
			long newposition = (playerControl.getDuration() * bar.getProgress()) / SEEKBAR_RESOLUTION;
			playerControl.seekTo((int) newposition);

			updateProgress();
			scheduleAutoHide();
			// This re-posts the hide after 3 s and starts a refresh tick; the explicit send below
			// queues another tick.
			show(3000);

			messageHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
		}
	};

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HIDE:
				hide();
				break;

			case MESSAGE_SHOW_PROGRESS:
				long pos = updateProgress();
				// For example, at pos 12345 the next tick comes 655 ms later, landing on the 13000
				// ms boundary so the seconds label changes on time.
				if (!dragging && showing && playerControl.isPlaying()) {
					msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
					sendMessageDelayed(msg, (1000 - (pos % 1000)));
				}
				break;
			}
		}
	};

	public MediaControllerView(View view) {
		initViews(view);
	}

	/**
	 * Formatter appends to formatBuilder, so the builder is cleared before each call. For example,
	 * 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
	 */
	private String formatTime(long timeMs) {
		int totalseconds = (int) (timeMs / 1000);
		int seconds = totalseconds % 60;
		int minutes = (totalseconds / 60) % 60;
		int hours = totalseconds / 3600;
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Removing the pending hide first keeps at most one queued. A delay of zero or less leaves the
	 * controls up until hide() is called.
	 */
	private void scheduleHide(int delay) {
		messageHandler.removeMessages(MESSAGE_HIDE);

		if (delay > 0) {
			Message msg = messageHandler.obtainMessage(MESSAGE_HIDE);
			messageHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Sets the play and pause buttons from the player's current state; playerControl must be
	 * non-null here.
	 */
	private void scheduleAutoHide() {
		updatePausePlay(playerControl.isPlaying());
	}

	/**
	 * Returns 0 without touching the views when there is no player or a drag is in progress. A
	 * duration of zero or less disables the bar instead of dividing by it; for example, 45000 of
	 * 90000 ms gives 500.
	 */
	private long updateProgress() {
		if (playerControl == null || dragging) {
			return 0;
		}

		long position = playerControl.getCurrentPosition();
		long duration = playerControl.getDuration();
		if (progressBar != null) {
			if (duration > 0) {
				long pos = SEEKBAR_RESOLUTION * position / duration;
				progressBar.setProgress((int) pos);
			} else {
				setProgressEnabled(false);
			}
		}

		if (durationText != null) {
			durationText.setText(formatTime(duration));
		}

		if (currentTimeText != null) {
			currentTimeText.setText(formatTime(position));
		}

		return position;
	}

	@Override
	public void hide() {
		if (showing) {
			messageHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			showing = false;

			if (controlGroup != null) {
				controlGroup.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setBufferingPercent(int percent) {
		if (bufferingBar != null) {
			if (bufferingBar.getVisibility() != View.VISIBLE) {
				bufferingBar.setVisibility(View.VISIBLE);
			}
		}

		if (bufferingText != null && percent > 0) {
			bufferingText.setText(percent + "%");
		}
	}

	@Override
	public void setTouchListener(View.OnTouchListener listener) {
		userTouchListener = listener;
	}

	/**
	 * Every view is looked up by id and may be missing, so each later use checks for null. Only a
	 * SeekBar gets the seek listener; a plain ProgressBar only displays progress.
	 */
	protected void initViews(View rootView) {
		rootView.setOnTouchListener(rootTouchListener);

		pauseButton = rootView.findViewById(ResourceIds.ViewIds.media_controller_pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(clickListener);
		}

		playButton = rootView.findViewById(ResourceIds.ViewIds.media_controller_play);
		if (playButton != null) {
			playButton.setOnClickListener(clickListener);
		}

		progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.media_controller_play_progress);
		if (progressBar != null) {
			if (progressBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) progressBar;
				seeker.setOnSeekBarChangeListener(seekListener);
			}
			progressBar.setMax(SEEKBAR_RESOLUTION);
		}

		bufferingBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.media_controller_buffering_progress);
		bufferingText = (TextView) rootView.findViewById(ResourceIds.ViewIds.media_controller_progress_text);

		resetBuffering();

		durationText = (TextView) rootView.findViewById(ResourceIds.ViewIds.media_controller_duration);
		currentTimeText = (TextView) rootView.findViewById(ResourceIds.ViewIds.media_controller_time_current);
		formatBuilder = new StringBuilder();
		// formatTime reuses this builder and formatter for every label.
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		controlGroup = rootView.findViewById(ResourceIds.ViewIds.media_controller_group);
		if (controlGroup != null) {
			// Starting hidden matches showing being false.
			controlGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void setPlayer(PlayerControl player) {
		playerControl = player;
		// Reads isPlaying() through scheduleAutoHide, so a null player throws here.
		scheduleAutoHide();
	}

	@Override
	public void setProgressEnabled(boolean enabled) {
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
	}

	@Override
	public void show() {
		show(showTimeout);
	}

	/**
	 * The views become visible and refresh once only on the change from hidden to shown. Each call
	 * updates the buttons, starts a refresh tick and re-arms the hide; a timeout of zero or less
	 * disables auto-hide.
	 */
	public void show(int timeout) {
		if (!showing) {
			if (controlGroup != null) {
				controlGroup.setVisibility(View.VISIBLE);
			}

			updateProgress();
			showing = true;
		}
		scheduleAutoHide();

		messageHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
		scheduleHide(timeout);
	}

	@Override
	public void setShowing(boolean visible) {
		// false goes through show(-1), which leaves the controls shown with no auto-hide. true
		// restarts refreshing after 500 ms and re-arms the hide, but only if the controls are
		// already shown. In both cases the buttons follow the flag.
		if (!visible) {
			show(-1);
		} else if (isShowing()) {
			messageHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			messageHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 500);
			scheduleHide(showTimeout);
		}

		updatePausePlay(visible);
	}

	@Override
	public void togglePlayPause() {
		// The buttons are not changed here; they update on the next updatePausePlay call.
		if (playerControl.isPlaying()) {
			playerControl.pause();
		} else {
			playerControl.start();
		}
	}

	@Override
	public void updatePausePlay(boolean playing) {
		// Paused or stopped also clears the buffering indicator through resetBuffering.
		if (playing) {
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}
			resetBuffering();
		}
	}

	@Override
	public void resetBuffering() {
		if (bufferingBar != null) {
			if (bufferingBar.getVisibility() == View.VISIBLE) {
				bufferingBar.setVisibility(View.GONE);
			}
		}

		if (bufferingText != null) {
			bufferingText.setText("");
		}
	}

	public boolean isShowing() {
		return showing;
	}
}
