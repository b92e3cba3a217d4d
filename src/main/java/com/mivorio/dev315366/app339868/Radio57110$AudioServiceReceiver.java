/*
 * Turns playback-service broadcasts into screen updates for the Radio57110 activity it was built
 * with, and drops every broadcast while the service is not holding that screen's playlist. State
 * changes drive the play and pause buttons, the progress display, the title and a redraw of the
 * list. Position updates move the seek bar and the time. Text changes and errors set the title
 * line. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57110$AudioServiceReceiver extends BroadcastReceiver {
	final Radio57110 radio;

    public Radio57110$AudioServiceReceiver(Radio57110 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored unless the service holds this screen's playlist, so another
		// screen's playback never touches these controls.
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
				// The state extra must be the name of a PlayerState constant, because valueOf
				// throws for null or any other text.
				PlayerState playerState = PlayerState.valueOf(stateText);
				switch (playerState) {
				// Preparing shows the new title, the pause button, a steady 0:00 and an empty seek
				// bar.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPause(true);
					radio.stopTimeBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPause(false);
					radio.stopTimeBlink();
					// Stopping blanks the title unless it already shows the no-track text, which
					// is kept.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					// updatePlaybackState also schedules the progress updater one second ahead
					// while the service is playing.
					radio.updatePlaybackState();
					radio.updatePlayPause(true);
					radio.stopTimeBlink();
					break;
				case Paused:
					radio.updatePlayPause(false);
					// Paused keeps the play button showing and starts the time blinking.
					radio.startTimeBlink();
					break;
				default:
					break;
				}
				// The rows are redrawn after any state change so that they follow the player.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// The position extra defaults to 0, and without a seek bar only the time text
					// changes.
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. While the service is stopped, any other
				// text is blanked unless the title already shows no-track, which matches the
				// Stopped case above.
				if (nowPlayingText == null 
						|| nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlayerState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are reflected through the state broadcasts.
			} else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
				// A missing message leaves the title as it was.
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}		
}
