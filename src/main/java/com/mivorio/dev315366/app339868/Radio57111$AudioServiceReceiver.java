/*
 * Turns playback broadcasts from the audio service into screen updates on the Radio57111 activity
 * it is built with. onReceive handles the STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR actions, and only while the activity's isPlayingPlaylist is
 * true, so broadcasts about another playlist are dropped. State changes switch the play and pause
 * buttons, the blinking time display and the title, then tell the list adapter that its data
 * changed.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57111$AudioServiceReceiver extends BroadcastReceiver {
    final Radio57111 activity;

    public Radio57111$AudioServiceReceiver(Radio57111 radio57111) {
        this.activity = radio57111;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked on every broadcast: with no service connected, or with a different playlist in
        // the service, nothing below runs.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlayerState constant name; valueOf throws for a null
                // or unknown name.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        // A track is starting: show its title if the service is connected, show
                        // pause, stop the blink and restart the time at 0:00.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.resumeProgressTimer();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.resumeProgressTimer();
                        // A stop clears the title, except when the title is null or already shows
                        // the no_track text, so that placeholder stays on screen.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    case Playing:
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.resumeProgressTimer();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.pauseProgressTimer();
                        break;
                    default:
                        break;
                }
                // Runs after every state, including unhandled ones, so list rows redrawn from the
                // adapter pick up the new state.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar moves only if it has already been looked up; the time text is
                // updated either way.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string. A non-empty text while the
                // service is stopped is blanked instead, as in the Stopped case, unless the title
                // already shows no_track.
                if (s == null || s.length() == 0) {
                    s = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    s = "";
                }
                this.activity.setTrackTitle(s);
            } else if (!"com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
                // Reached only for ERROR; TRACK_CHANGED matches no branch and gets no handling.
                // The title changes only when a message is present.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
