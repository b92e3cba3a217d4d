/*
 * Turns playback-service broadcasts into updates of the Radio57122 screen held in a final field,
 * chosen by the intent's action string. A broadcast is ignored unless the screen's own playlist is
 * the one playing. A state change sets the play buttons, the time display and the seek bar, then
 * redraws the list. Position, now-playing text and error broadcasts set the seek bar, the time
 * text or the title.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for the {@link AudioService} service.
 */
public class Radio57122$AudioServiceReceiver extends BroadcastReceiver {

	final Radio57122 radio;

	public Radio57122$AudioServiceReceiver(Radio57122 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!radio.isPlayingThisPlaylist()) {
			// The service is playing another playlist. Ignore.
		} else if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
			String stateText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
			int type = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for a name outside PlayerState and
			// NullPointerException when the STATE extra is absent.
			PlayerState state = PlayerState.valueOf(stateText);
			switch (state) {
			// Preparing starts a new item: the title comes from the service if one is bound, the
			// buttons show playing, and the progress resets to zero.
			case Preparing:
				if (radio.audioService != null) {
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
				}
				radio.updatePlayButtons(true);
				radio.resumeTimeDisplay();
				if (radio.seekBar != null)
					radio.seekBar.setProgress(0);
				radio.setTimeText("0:00");
				break;
			case Playing:
				radio.updateNowPlayingUi();
				radio.updatePlayButtons(true);
				radio.resumeTimeDisplay();
				break;
			case Paused:
				radio.updatePlayButtons(false);
				radio.pauseTimeDisplay();
				break;
			case Stopped:
				radio.resetProgress();
				radio.updatePlayButtons(false);
				radio.resumeTimeDisplay();
				// On stop, the title is cleared unless the status text already equals the no-track
				// string.
				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					radio.setTrackTitle("");
				break;
			default:
				break;
			}
			// Every state change redraws the list; the cast throws if the adapter is not a
			// BaseAdapter.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
			if (radio.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
				radio.setTimeText(TimeFormatter.format(position));
			}
		} else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
			// An absent or empty text shows the no-track string. A non-empty text is blanked while
			// the service is stopped and the status text differs from the no-track string.
			if (nowPlayingText == null || nowPlayingText.length() == 0)
				nowPlayingText = radio.getString(R.string.no_track);
			else {
				if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped &&
						radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					nowPlayingText = "";
			}
			radio.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do for a track change.
		} else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title as it was.
			if (message != null) {
				radio.setTrackTitle(message);
			}
		}
	}
}
