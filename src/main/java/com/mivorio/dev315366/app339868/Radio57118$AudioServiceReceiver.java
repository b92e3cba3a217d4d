/*
 * Turns the audio service's broadcasts into updates of the radio activity's play controls, track
 * title, elapsed time and seek bar. The activity creates one instance in onStart, passing itself
 * to the constructor and registering it for five actions, and unregisters it in onStop, so updates
 * only arrive while the screen is started. Each broadcast is ignored unless isServicePlaying
 * reports that the bound service holds the activity's own playlist. State changes also tell the
 * list adapter to redraw its rows. Position, now-playing text and error broadcasts touch only the
 * controls and title.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57118$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor. Every handler below reads and changes the activity's
     * package-visible fields through this reference.
     */
    final Radio57118 radio;

    public Radio57118$AudioServiceReceiver(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        // The action decides the branch below. The extras read in each branch are specific to that
        // action.
        String action = intent.getAction();

        // Broadcasts that arrive before the service is bound, or while the service holds some
        // other playlist, fall through with no effect.
        if (radio.isServicePlaying()) {
            if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must be the name of a PlayerState constant. valueOf throws for
                // an unknown name and for a missing extra.
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");

                intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE",
                        0);

                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        // clear the progress bar and show the track title
                        if (radio.audioService != null) {
                            // The service is re-checked for null because the title comes from the
                            // service itself, not from the broadcast.
                            Radio57118.showTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }
                        // Passing true shows pause and hides play, because isServicePlaying has
                        // already held for this broadcast.
                        Radio57118.showPlayControls(radio, true);
                        Radio57118.stopTimeFlashing(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio57118.showElapsedTime(radio, "0:00");
                        break;
                    case Stopped:
                        // clear the progress bar and text
                        Radio57118.resetProgress(radio);
                        // resetProgress looks the seek bar up again if onStop dropped it, so the
                        // bar is zeroed even just after the screen returns.
                        Radio57118.showPlayControls(radio, false);
                        Radio57118.stopTimeFlashing(radio);
                        // A title that already reads the no-track text is kept. Any other title,
                        // including one left over from the stopped track, is blanked.
                        if ((radio.statusText != null) &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio57118.showTrackTitle(radio, "");
                        }
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the elapsed time. While the service reports
                        // playing, it also schedules the one-second position updater.
                        radio.updateNowPlaying();
                        Radio57118.showPlayControls(radio, true);
                        Radio57118.stopTimeFlashing(radio);
                        break;
                    case Paused:
                        Radio57118.showPlayControls(radio, false);
                        // The ticker keeps the elapsed time flashing until a Preparing, Stopped or
                        // Playing state calls stopTimeFlashing.
                        Radio57118.startTimeFlashing(radio);
                        break;
                    default:
                        break;
                }

                // Every handled state change redraws the rows. A null adapter means the list has
                // not been filled yet, and the redraw is skipped.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop nulls the seek bar. After that, only the elapsed-time text follows the
                // position. The position extra defaults to 0, which shows 0:00.
                if (radio.seekBar != null) {
                    int progress = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION",
                            0);

                    radio.seekBar.setProgress(progress);
                    Radio57118.showElapsedTime(radio, Radio57118.formatTime(progress));
                } else {
                    int progress = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION",
                            0);
                    Radio57118.showElapsedTime(radio, Radio57118.formatTime(progress));
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // set the player track title

                String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");

                // An empty or missing text becomes the no-track string. A real title is blanked
                // only while the service is stopped and the screen is not already showing the
                // no-track string.
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    // no text, so show the no-track title
                    trackTitle = radio.getString(R.string.no_track);
                } else {
                    if ((radio.audioService != null) &&
                            (radio.audioService.getState() == PlayerState.Stopped)) {
                        if ((radio.statusText != null) &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            // playback is stopped, so show a blank title
                            trackTitle = "";
                        }
                    }
                }

                Radio57118.showTrackTitle(radio, trackTitle);
            } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
                // The error text replaces the track title. An error broadcast without a message
                // leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio57118.showTrackTitle(radio, errorMessage);
                }
            }
        }
    }
}
