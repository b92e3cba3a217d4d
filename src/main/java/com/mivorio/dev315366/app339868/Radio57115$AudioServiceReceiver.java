/*
 * Turns playback broadcasts from the audio service into updates on the Radio57115 activity it was
 * built with, reading that activity's package-visible fields and calling its UI helpers. Every
 * broadcast is ignored unless the activity's isPlayingPlaylist reports that the service is playing
 * the activity's playlist. State changes drive the play and pause buttons, the progress ticker,
 * the seek bar and the title, and then redraw the list. Position, now-playing text and error
 * broadcasts update only the time text or the title.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57115$AudioServiceReceiver extends BroadcastReceiver {
	final Radio57115 activity;

	public Radio57115$AudioServiceReceiver(Radio57115 active) {
		activity = active;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Checked once per broadcast: when the service is on another playlist, or either side is
		// null, nothing below runs.
		final boolean isForegroundTrack = activity.isPlayingPlaylist();
		if (isForegroundTrack) {
			if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
				// The STATE extra must be the name of a PlayerState constant; valueOf throws if it
				// is missing or unknown.
				final PlayerState state = PlayerState.valueOf(intent
						.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE"));
				intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
				switch (state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTicker();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
					}
						break;
					case Playing: {
						activity.updateNowPlayingUi();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTicker();
					}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressTicker();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTicker();
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					break;
					default:
						break;
				}
				// Runs after every state change, whichever case matched, so the list rows reflect
				// the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Both branches format the same position; only the seek bar update depends on
					// the bar having been found.
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					String time = TimeFormatter.format(seekPosition);
					activity.setTimeText(time);
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					String time = TimeFormatter.format(seekPosition);
					activity.setTimeText(time);
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
				// A non-empty text is blanked when the service is stopped and the title is not
				// already the no_track string; a null or empty text shows the no_track string
				// instead. Example: "Song" arriving while stopped with title "Old" sets "".
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
