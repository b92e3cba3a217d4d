/*
 * Turns the audio service's broadcasts into updates on the Radio57114 screen. State changes drive
 * the play and pause buttons, seek bar, time text and list redraw, while position, now-playing
 * text and error broadcasts update the time or the title. It reads and writes the screen's
 * package-scope fields directly and calls helpers such as setTrackTitle and setCurrentTime. The
 * screen creates one instance in onStart for the five actions it filters on, and unregisters it in
 * onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57114$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen that every branch works on; it is fixed at construction.
	 */
	final Radio57114 activity;

	public Radio57114$AudioServiceReceiver(Radio57114 audioActivity) {
		super();

		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Every broadcast is dropped unless the screen's playlist matches the one the service
		// holds, so the screen only reflects playback of its own playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);

				// valueOf needs the extra to be the exact name of a PlayerState constant; a
				// missing or unknown name throws before the switch is reached.
				PlayerState state = PlayerState.valueOf(stateString);

				switch (state) {
				// While a track prepares, the title is taken from the service, and the time and
				// seek bar are reset to zero before any position broadcast arrives.
				case Preparing :
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);
					
					// The ticker is stopped, and the time view shown, only when both exist; Paused
					// is the one state that starts the ticker instead.
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");

					break;
				case Stopped :
					// The screen clears its seek bar reference in onStop, so it is looked up again
					// here before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					// On stop the title is cleared unless it currently holds the no-track text,
					// which is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				// Playing repaints the playback area from the service; that refresh also schedules
				// the first progress update while the service reports it is playing.
				case Playing : {
					activity.refreshPlaybackUi();
					
					activity.updatePlayPauseButtons(true);

					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
				// Paused shows the play button and starts the ticker; the other handled states
				// stop it.
				case Paused : {
					activity.updatePlayPauseButtons(false);

					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
				break;
				default : // do nothing
					break;
				}
				
				// The list is redrawn after any state change so its rows can reflect the new state
				// of the current track.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same position value sets the seek bar progress and, through formatTime,
					// the time text; without a seek bar only the text changes.
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Radio57114.formatTime(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(Radio57114.formatTime(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");

				// A missing or empty text shows the no-track string; a non-empty text is blanked
				// when the service is stopped and the title is not already the no-track string,
				// matching the Stopped branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
