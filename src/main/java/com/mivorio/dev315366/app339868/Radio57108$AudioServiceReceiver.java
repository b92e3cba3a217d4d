/*
 * Mirrors the audio service's broadcasts onto the player activity's controls. A state change
 * switches the play/pause buttons, the blinking paused indicator, the seek bar and the time text.
 * A position change moves the seek bar and the time, and text changes and error messages go to the
 * track title. Every broadcast is dropped unless the activity's playlist matches the one the
 * service holds. The receiver writes the activity's package-visible fields directly, so it is
 * built around a live activity.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A broadcast receiver that will handle the incoming notifications
 */
public class Radio57108$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields each broadcast updates; it is set once in the
	 * constructor.
	 */
	final Radio57108 activity;

	public Radio57108$AudioServiceReceiver(final Radio57108 playerActivity) {
		this.activity = playerActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// This is false when the activity has no service, has no playlist, or shows a playlist
		// other than the service's, so broadcasts about some other list never touch these
		// controls.
		final boolean syncedWithService =
				this.activity.isPlayingThisPlaylist();

		if (syncedWithService) {
			if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
				final String stateStr = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlayerState
				// constant.
				final PlayerState state = PlayerState.valueOf(stateStr);
				
				switch (state) {
					case Stopped:
						// The seek bar may have been dropped in onStop, so it is looked up again
						// before it is reset to zero.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						this.activity.updatePlayPauseButtons(false);
						if (activity.controlsAnimator != null && activity.timeCurrentView != null) {
							activity.controlsAnimator.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
                        // The title is cleared only when there is a status text that differs from
                        // the no-track string. A null status or the no-track message stays as it
                        // is.
                        if (this.activity.statusText == null ||
                                this.activity.statusText.equals(activity.getString(
                                        R.string.no_track))) {
                        } else {
                            this.activity.setTrackTitle("");
                        }
						break;
					case Playing:
                        activity.updateNowPlaying();
						this.activity.updatePlayPauseButtons(true);
						if (activity.controlsAnimator != null && activity.timeCurrentView != null) {
							activity.controlsAnimator.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						// The blinking indicator runs only while playback is paused; the other
						// states stop it and make the time view visible again.
						if (activity.controlsAnimator != null)
							activity.controlsAnimator.start();
						break;
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						if (activity.controlsAnimator != null && activity.timeCurrentView != null) {
							activity.controlsAnimator.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
                        break;
					default:
						break;
                }

				// Refresh the list
				final BaseAdapter la = (BaseAdapter) activity.getListAdapter();
				if (la != null) {
					la.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar, only the time text follows the position. A missing
				// SEEK_POSITION extra reads as 0, which shows the start of the track.
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no-track message. When the service is stopped, a
				// real track name is not shown.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped) {
                    // For a stopped service, the title becomes empty unless the current status is
                    // null or already the no-track message. For example, a status of "Song A" with
                    // a stopped service clears the title to "".
                    if (activity.statusText == null ||
                            activity.statusText.equals(activity.getString(
                                    R.string.no_track))) {
                    } else {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
				// An ERROR broadcast without a message leaves the title unchanged.
				final String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
