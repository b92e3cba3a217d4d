/*
 * Mirrors AudioService broadcasts on the Radio57113 screen, but only while the activity reports it
 * is playing its own playlist. STATE_CHANGED sets the title, the play/pause buttons, the seek bar
 * and the blink ticker for the new PlayerState, then redraws the list. POSITION_CHANGED moves the
 * seek bar and the time text together, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR replaces
 * the title with the error message.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from AudioService broadcasts. It is registered in onStart and unregistered
 * in onStop.
 */
public class Radio57113$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose views and service every branch reads and updates; it is set once by the
     * constructor.
     */
    final Radio57113 activity;
    
    public Radio57113$AudioServiceReceiver(final Radio57113 radio57113) {
        this.activity = radio57113;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Each action check calls equals on the string constant, so a null action matches no
        // branch and the broadcast is ignored.
        final String action = intent.getAction();
        // Broadcasts about another playlist are ignored entirely.
        if (!this.activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
            // valueOf throws if the state extra is missing or names no PlayerState.
            switch (PlayerState.valueOf(state)) {
                // A new track is being prepared, so the buttons show the playing state while the
                // progress is reset to 0 and "0:00" before any position arrives.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopTicker();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    // A stop clears the progress and shows the paused-style buttons before the
                    // title is handled.
                    this.activity.resetProgress();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopTicker();
                    // The title is blanked unless it already shows the no_track placeholder.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                // Playing takes the title from updateNowPlaying rather than from the service's
                // text as Preparing does.
                case Playing:
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopTicker();
                    break;
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    // Paused is the only state that starts the ticker; Preparing, Stopped and
                    // Playing all stop it, and any other state leaves it as it is.
                    this.activity.startTicker();
                    break;
                default:
                    break;
            }
            // Runs after every STATE_CHANGED, including states the switch ignores, so the rows are
            // redrawn against the new state; it is skipped when no adapter is set.
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar == null) {
                // A broadcast without SEEK_POSITION falls back to position 0 here and in the
                // branch below.
                this.activity.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0)));
            }
            else {
                // The seek bar progress and the time text use the same position value.
                final int intExtra2 = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(intExtra2);
                this.activity.setCurrentTime(TimeFormatter.format(intExtra2));
            }
        }
        else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
            // Empty text shows no_track. Real text is blanked while the service is stopped, unless
            // the title already shows no_track.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = this.activity.getString(R.string.no_track);
            }
            else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            // For example, "Song A" arriving while the service is Playing is shown as it is, while
            // the same text arriving while it is Stopped and the title shows "Song B" becomes "".
            this.activity.setTrackTitle(nowPlayingText);
        }
        else if (!"com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
            // Error messages replace the track title; TRACK_CHANGED needs no handling here.
            final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
            // An ERROR broadcast without a message leaves the current title in place.
            if (stringExtra != null) {
                this.activity.setTrackTitle(stringExtra);
            }
        }
    }
}
