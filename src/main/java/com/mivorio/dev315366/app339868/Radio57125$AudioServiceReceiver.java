package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the owning activity's controls from audio service broadcasts. It is registered in
 * onStart and unregistered in onStop.
 */
public class Radio57125$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio57125 radio;

    public Radio57125$AudioServiceReceiver(Radio57125 owner)
    {
        super();
        radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get the intent action
        String action = intent.getAction();
        
        // Every broadcast is ignored unless the service is playing this activity's playlist.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
                    String playerState = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
                    // The STATE extra must be the name of a PlayerState constant; valueOf rejects
                    // anything else.
                    switch(PlayerState.valueOf(playerState)) {
                        // The blinking stops only when the time view has been found. The seek
                        // bar is reset to 0 for the new track.
                        case Preparing:
                            // A track is being prepared
                            if (radio.audioService != null) {
                                // Display the play state
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            // Stop the time blinking and show the time
                            if (radio.seekTimer != null && radio.currentTimeView != null) {
                                radio.seekTimer.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // Reset the seek bar
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setCurrentTimeText("0:00");
                            break;

                        case Playing:
                            // Show the current playback state
                            radio.updateNowPlaying();
                            radio.updatePlayPauseButtons(true);
                            // Stop the time blinking and show the time
                            if (radio.seekTimer != null && radio.currentTimeView != null) {
                                radio.seekTimer.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                            
                        case Paused:
                            // Show the play button again
                            radio.updatePlayPauseButtons(false);
                            // Blink the time while paused
                            if (radio.seekTimer != null) {
                                radio.seekTimer.start();
                            }
                            break;
                            
                        case Stopped:
                            // Reset the playback controls
                            if (radio.seekBar == null) {
                                // The seek bar is looked up lazily, only in this branch.
                                radio.seekBar = (SeekBar) radio
                                        .findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setCurrentTimeText("0:00");
                            radio.updatePlayPauseButtons(false);
                            // Stop the time blinking and show the current time
                            if (radio.seekTimer != null && radio.currentTimeView != null) {
                                radio.seekTimer.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // Reset the track title
                            if (radio.statusText != null && !radio.statusText.equals(
                                    radio.getString(R.string.no_track))) {
                                // The title is cleared unless it already shows no_track.
                                radio.setTrackTitle("");
                            }
                            break;
                    }
                    // Refresh the list, to make sure the play, pause, and
                    // level indicators are up-to-date
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    // The list is redrawn on every state change so the row indicators match the
                    // player.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same position. The seek bar, when present, also moves
                // to it. A missing extra counts as 0.
                if (radio.seekBar != null) {
                    // Update the seek bar to reflect current playback position
                    int playbackPosition = intent.getIntExtra(
                        "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(playbackPosition);
                    radio.setCurrentTimeText(
                            TimeFormatter.format(playbackPosition));
                } else {
                    // Update the current track position text
                    int playbackPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                    radio.setCurrentTimeText(
                            TimeFormatter.format(playbackPosition));
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Update the text displayed in the banner
                String nowPlayingText = intent.getStringExtra(
                        "com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
                // An empty text is replaced by no_track. While stopped, any other text blanks the
                // banner unless it already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null &&
                        radio.audioService.getState() == PlayerState.Stopped &&
                        radio.statusText != null && 
                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    // Clear the track title
                    nowPlayingText = "";
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update when the track changes
            } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
