/*
 * Mirrors audio-service broadcasts into the Radio57116 screen it was built with: player state
 * changes, playback position, now-playing text and error messages. Each broadcast is dropped
 * unless the activity's playlist matches the one the service is playing, so broadcasts about a
 * different playlist leave these controls alone. State changes set the play/pause buttons, the
 * seek bar, the time text and the progressTimer, then ask the list adapter to redraw; the other
 * actions write text through the activity's setTrackTitle and setTimeText. The receiver reads and
 * writes the activity's package-visible fields directly, so those fields are state shared between
 * the two classes.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57116$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates; the activity creates the receiver
     * in onStart and unregisters it in onStop.
     */
    final Radio57116 radio;

    public Radio57116$AudioServiceReceiver(Radio57116 activity) {
        radio = activity;
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read once and compared against each broadcast name below; an unlisted
        // action falls through every branch and changes nothing.
        String action = intent.getAction();
        // This guard runs before any action is checked, so position, text and error broadcasts are
        // ignored too. isPlayingThisPlaylist is false while audioService or the activity's
        // playlist is null, so nothing is shown before the service connection is in place.
        if (!radio.isPlayingThisPlaylist()) {
            return;
        }

        if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
            // The state travels as an enum constant name; PlayerState.valueOf throws
            // NullPointerException when the extra is absent and IllegalArgumentException for a
            // name that is not a constant.
            switch (PlayerState.valueOf(state)) {
                case Preparing:
                    if (radio.audioService != null) {
                        // Preparing shows the service's now-playing text at once, before any
                        // now-playing broadcast has arrived.
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }

                    // Passing true shows the pause button, so a track that is still preparing
                    // already looks like it is playing.
                    radio.updatePlayButtons(true);
                    // Stopping progressTimer and forcing the time label visible undoes what the
                    // Paused case starts, so the label is left shown whatever state the timer had
                    // left it in.
                    if (radio.progressTimer != null && radio.timeView != null) {
                        radio.progressTimer.stop();
                        radio.timeView.setVisibility(View.VISIBLE);
                    }

                    if (radio.seekBar != null) {
                        // A new track starts from zero, so the seek bar and the time text are
                        // reset together to 0 and "0:00".
                        radio.seekBar.setProgress(0);
                    }

                    radio.setTimeText("0:00");
                    break;

                case Playing:
                    // updateNowPlaying refreshes the title, the time and the buttons and schedules
                    // progressUpdater while the service reports it is playing.
                    radio.updateNowPlaying();
                    radio.updatePlayButtons(true);
                    if (radio.progressTimer != null &&
                        radio.timeView != null) {
                        radio.progressTimer.stop();
                        radio.timeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    radio.updatePlayButtons(false);
                    if (radio.progressTimer != null) {
                        // Paused is the only state that starts progressTimer; every other handled
                        // state stops it again.
                        radio.progressTimer.start();
                    }
                    break;

                case Stopped:
                    // onStop clears seekBar, so after a restart the field can be null; it is
                    // looked up again here so the reset below still reaches the view.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    }

                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }

                    radio.setTimeText("0:00");
                    radio.updatePlayButtons(false);
                    if (radio.progressTimer != null && radio.timeView != null) {
                        radio.progressTimer.stop();
                        radio.timeView.setVisibility(View.VISIBLE);
                    }

                    // The title is cleared unless it already shows the no_track string, so a
                    // stopped player leaves either an empty title or that placeholder.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;

            }

            // The rows are redrawn after every handled state so the list reflects the player's new
            // state; a null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
            SeekBar seekBar = radio.seekBar;
            if (seekBar != null) {
                // The same position value drives both the seek bar progress and the formatted time
                // text; a missing extra is treated as position 0, showing the start of the track.
                int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            }
            else {
                int position = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                // Without a seek bar the time text is still updated, so the label keeps moving
                // even when the layout has no seek bar.
                radio.setTimeText(TimeFormatter.format(position));
            }
        }
        else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {

        }
        else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
            // A null or empty text becomes the no_track string. A real text arriving while the
            // service is stopped is replaced by an empty string unless the title already shows
            // no_track, which matches the title rule of the Stopped case.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = radio.getString(R.string.no_track);
            }
            else if (radio.audioService != null &&
                radio.audioService.getState() == PlayerState.Stopped &&
                radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                nowPlayingText = "";
            }

            radio.setTrackTitle(nowPlayingText);
        }
        else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
            String msg = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
            // An error without a message leaves the current title unchanged.
            if (msg != null) {
                radio.setTrackTitle(msg);
            }
        }
    }
}
