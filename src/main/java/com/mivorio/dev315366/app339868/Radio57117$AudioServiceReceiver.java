/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls, and drops
 * every broadcast while the service's playlist does not match the activity's. A state change
 * switches the play and pause buttons, seek bar, time text and position ticker, then redraws the
 * list. Position, now-playing text and error broadcasts each update a single display. It reads and
 * writes the activity's package-visible fields (seekBar, statusText, audioService) directly.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives media player status information.
 */
public class Radio57117$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio57117 activity;
	
	public Radio57117$AudioServiceReceiver(Radio57117 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts about a playlist other than this activity's are ignored, so this screen never
		// shows playback that belongs to another list.
		if (activity.isServicePlayingThisPlaylist())
		{
			if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action))
			{
				String playerStateText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must put a
				// PlayerState constant name in it.
				PlayerState playerState = PlayerState.valueOf(playerStateText);
				switch (playerState)
				{
				case Playing:
				{
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.restartPositionTicker();
					break;
				}
				case Stopped:
				{
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.restartPositionTicker();
					// The title is blanked on stop unless it already shows the no-track
					// placeholder, which stays visible.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				}
				case Preparing:
				{
					// Preparing shows the service's now-playing text at once and sets the seek bar
					// and time to zero before the first position broadcast arrives.
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.restartPositionTicker();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				case Paused:
				{
					activity.updatePlayPauseButtons(false);
					// Paused is the one state that starts the position ticker; the other three
					// stop it through restartPositionTicker.
					activity.pausePositionTicker();
					break;
				}
				}
				// Update the track that is visible in the list.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Rows show the playing state of their track, so the list is redrawn after every
				// state change.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action))
			{
				int pos = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
				// The time text is updated even when no seek bar exists in the layout.
				if (activity.seekBar != null)
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
				else
				{
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			}
			else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string. While the service is
				// stopped, a real text is blanked unless the title already shows that placeholder.
				if (text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
					{
						if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							// Clear the text while stopped.
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action))
			{
				String msg = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (msg != null)
				{
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
