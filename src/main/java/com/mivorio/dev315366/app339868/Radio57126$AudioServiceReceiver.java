/*
 * Turns the audio service's broadcasts into screen updates on the Radio57126 it was built with,
 * but acts only while the service holds that activity's playlist. State changes switch the play
 * and pause buttons, the time ticker, the seek bar and the title, then redraw the list rows.
 * Position changes move the seek bar and the elapsed time, and now-playing text and error messages
 * go to the title line.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57126$AudioServiceReceiver extends BroadcastReceiver {
	final Radio57126 radio;

	public Radio57126$AudioServiceReceiver(Radio57126 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws when the STATE extra is missing or names no PlayerState
				// constant, so the sender must put an exact constant name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Playing:
					radio.refreshPlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.resumeProgressTicker();
					break;
				// A new track is starting: the title comes from the service's now-playing text,
				// and the bar and time are reset to 0 and "0:00" before any position broadcast
				// arrives.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.resumeProgressTicker();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.pauseProgressTicker();
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.resumeProgressTicker();
					// The title is blanked only when it holds something other than the no-track
					// text, so that placeholder survives a stop.
					if ((radio.statusText != null) &&
					        !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// Refresh the list rows
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
				String text;
				// Both branches show the formatted time; only the seek bar update needs the bar,
				// which onStop clears.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
					        "com.mivorio.dev315366.app339868.extra.SEEK_POSITION",
					        0);
					radio.seekBar.setProgress(seekPosition);
					text = TimeFormatter.format(seekPosition);
					radio.setTimeText(text);
				} else {
					int seekPosition = intent.getIntExtra(
					        "com.mivorio.dev315366.app339868.extra.SEEK_POSITION",
					        0);
					text = TimeFormatter.format(seekPosition);
					radio.setTimeText(text);
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Otherwise, if the service is
				// Stopped and the title holds anything but that string, the title is blanked
				// instead of showing the new text.
				if ((text == null) || (text.length() == 0)) {
					text = radio.getString(R.string.no_track);
				} else {
					if ((radio.audioService != null) &&
					        (radio.audioService.getState() == PlayerState.Stopped) &&
					        (radio.statusText != null) &&
					        !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
