/*
 * Turns the audio service's broadcasts into updates of the Radio57106 screen: play and pause
 * buttons, seek bar, elapsed-time text, track title and list rows. A broadcast is ignored unless
 * isPlayingCurrentPlaylist reports that the service holds the playlist this screen shows, so a
 * service playing another list never repaints this one. The receiver writes straight into the
 * activity's package-private fields (seekBar, progressTicker, timeCurrentView, statusText) and
 * calls helpers such as setTrackTitle and setTimeText, which look up missing views themselves. A
 * STATE_CHANGED broadcast ends by notifying the list adapter, so the rows are redrawn for the new
 * state.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57106$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference this receiver updates; it is fixed at
     * construction and read on each broadcast.
     */
    final Radio57106 activity;

    public Radio57106$AudioServiceReceiver(Radio57106 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every action passes this check first: with the service unbound, or playing a different
        // playlist, the broadcast changes nothing on this screen.
        if (this.activity.isPlayingCurrentPlaylist()) {
            if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
                // The state arrives as an enum constant name, so Enum.valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is missing.
                PlayerState state = PlayerState.valueOf(playerStateName);

                switch (state) {
                    case Preparing:
                        // Shows the service's now-playing text as soon as preparation starts.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        // Passing true shows pause and hides play, because
                        // isPlayingCurrentPlaylist already held at the check above.
                        this.activity.updatePlayPauseButtons(true);

                        if ((this.activity.progressTicker != null)
                                && (this.activity.timeCurrentView != null)) {
                            // In every state except Paused the ticker is stopped and the time view
                            // forced visible, so the elapsed time stays on screen.
                            this.activity.progressTicker.stop();

                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // A track being prepared starts at zero, so the seek bar and time text are
                        // reset until position broadcasts report otherwise.
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        break;

                    case Playing: {
                        // updatePlaybackUi reloads the position and time from the service and,
                        // while it is playing, schedules progressUpdater one second later.
                        this.activity.updatePlaybackUi();

                        this.activity.updatePlayPauseButtons(true);

                        if ((this.activity.progressTicker != null)
                                && (this.activity.timeCurrentView != null)) {
                            this.activity.progressTicker.stop();

                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    case Paused:
                        // false keeps play visible and pause hidden while paused.
                        this.activity.updatePlayPauseButtons(false);

                        // Paused is the only state that starts the ticker; Preparing, Playing and
                        // Stopped stop it.
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.start();
                        }
                        break;

                    case Stopped:
                        // onStop clears seekBar, so the Stopped case looks the view up again
                        // before resetting it, while the other cases skip the seek bar when it is
                        // null.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");

                        this.activity.updatePlayPauseButtons(false);

                        if ((this.activity.progressTicker != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.progressTicker.stop();

                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it is not already the no_track
                        // placeholder, so the placeholder stays after stopping; a null statusText
                        // leaves the title as it is.
                        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(
                                this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // After any recognised state the rows are redrawn so per-track indicators follow
                // the player; the adapter is null until updateList has set it.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
                // The raw SEEK_POSITION value, 0 when absent, goes unchanged to the seek bar and
                // through TimeFormatter to the time text; only the seek bar step depends on the
                // view being present.
                if (this.activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);

                    this.activity.seekBar.setProgress(seekPos);

                    this.activity.setTimeText(TimeFormatter.format(seekPos));
                }
                else {
                    /*
                    **  If the seek bar is not currently visible then just update
                    **  the text field.
                    */
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);

                    this.activity.setTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");

                // Missing or empty text becomes the no_track placeholder.
                if ((text == null) || (text.length() == 0)) {
                    text = this.activity.getString(R.string.no_track);
                }
                else {
                    // With real text but a stopped service, the title is blanked unless it
                    // currently shows the placeholder, the same rule as the Stopped case above;
                    // with audioService null this check is skipped and the text is shown.
                    if ((this.activity.audioService != null)
                            && (this.activity.audioService.getState() == PlayerState.Stopped)
                            && (this.activity.statusText != null)
                            && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                        text = "";
                    }
                }

                this.activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title untouched.
                String message = intent.getStringExtra(
                        "com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");

                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
