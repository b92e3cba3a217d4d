/*
 * Turns playback broadcasts from the audio service into updates on the radio list screen. State
 * changes switch the play and pause buttons, reset the seek bar and time text, and start or stop
 * the position ticker. Position, now-playing text and error broadcasts rewrite the time or the
 * title. Every broadcast is ignored unless the service's playlist matches the one the screen
 * shows. The receiver writes the activity's package-visible fields directly, and only a recognised
 * state change makes it tell the list adapter to redraw.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57124$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose fields and views this receiver updates; it is fixed at construction, so one
     * instance serves one activity.
     */
    final Radio57124 activity;

    public Radio57124$AudioServiceReceiver(Radio57124 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean refreshAdapter = false;
        // Guard: a screen that has no service, has no playlist, or shows a playlist other than the
        // service's ignores every action, and refreshAdapter stays false.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateToken = null;
                
                // Get parameters
                
                playerStateToken = intent
                        .getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE",
                        0);
                // A missing or unknown state token ends handling before refreshAdapter is set, so
                // the adapter is not redrawn.
                PlayerState playerState = parsePlayerState(playerStateToken);
                if (playerState == null) {
                    return;
                }
                
                // Set flag indicating adapter change
                
                refreshAdapter = true;
                
                // Process state change
                
                switch (playerState) {
                    case Stopped:
                        // Clear position to 0
                        
                        if (activity.seekBar == null) {
                            // onStop nulls seekBar, so it is looked up again here; Stopped is the
                            // only state that retries this lookup.
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Stopped, Playing and Preparing stop the ticker and then force the time
                        // view visible, so it is not left in the visibility the ticker last gave
                        // it. Both references must be non-null, or neither call is made.
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when a status other than the no_track text is
                        // shown. A screen reading no_track keeps it, and a null statusText also
                        // leaves the view untouched.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Set the text descriptions
                        
                        activity.updateNowPlaying();
                        // Forced to true because the broadcast says Playing, whatever the
                        // service's isPlaying reported inside updateNowPlaying.
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the ticker. It runs until a later
                        // Stopped, Playing or Preparing state stops it.
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.start();
                        }
                        break;

                    case Preparing:
                        // Preparing shows the service's now-playing text at once, treats the track
                        // as playing and resets the position to zero. Unlike Stopped, a null
                        // seekBar is not looked up again here.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                }
                
            } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                int position;
                // Both branches read the same extra and write the time text, and the seek bar
                // moves only when one is held. A missing extra reads as 0.
                if (activity.seekBar != null) {
                    position = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else {
                    position = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                
            } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
                
                // Null or empty text becomes the no_track string. Non-empty text is blanked when
                // the service reports Stopped and the status is something other than no_track. For
                // example, a stopped service, status "Song A" and new text "Song B" give "". A
                // null statusText keeps the new text.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else {
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }
                
                activity.setTrackTitle(text);

            } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED"
                    .equals(action)) {
                // No action
                
            } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
                // Only a non-null error message replaces the title, and it is shown exactly as it
                // arrives in the extra.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
        // Set only by a parsed STATE_CHANGED broadcast. The adapter is taken to be a BaseAdapter,
        // and a screen without an adapter skips the redraw.
        if (refreshAdapter) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps the STATE extra to a PlayerState by its exact constant name. valueOf is case-sensitive,
     * so "Paused" parses but "paused" gives null, and a null token gives null too.
     */
    private static PlayerState parsePlayerState(String token) {
        if (token == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(token);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
