/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's play and
 * pause buttons, time display, seek bar and track title. Every action is ignored unless the
 * activity's playlist matches the one the service holds. State changes switch the time between
 * blinking and steady and then redraw the list. Position, now-playing text and error broadcasts go
 * through the activity's static helpers to its views.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57109$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; it is set once in the constructor.
     */
    final Radio57109 activity;

    public Radio57109$AudioServiceReceiver( Radio57109 value ) {
        activity = value;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        // The check runs on each broadcast, so once the activity shows a different playlist than
        // the service, position ticks and errors stop reaching this screen at once.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals( action )) {
                String state = intent.getStringExtra( "com.mivorio.dev315366.app339868.extra.STATE" );
                int type = intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0 );
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState and
                // NullPointerException when the STATE extra is missing, so the sender must always
                // supply a valid name.
                switch (PlayerState.valueOf( state )) {
                    case Paused :
                        Radio57109.showPlaying( activity, false );
                        // Only Paused starts the blinking time; Stopped, Playing and Preparing
                        // stop it through showTimeSteady.
                        Radio57109.blinkTime( activity );
                    break;
                    case Stopped :
                        Radio57109.resetPosition( activity );
                        Radio57109.showPlaying( activity, false );
                        Radio57109.showTimeSteady( activity );
                        // resetTrackTitle is true when the title is null or already shows the
                        // no-track string; only otherwise is the title blanked.
                        boolean resetTrackTitle = activity.statusText == null
                                || activity.statusText.equals( activity
                                        .getString( R.string.no_track ) );
                        if (!resetTrackTitle) {
                            Radio57109.showTrackTitle( activity, "" );
                        }
                    break;
                    case Playing :
                        // updateNowPlaying re-reads the position and queues the one-second update,
                        // and sets the buttons from the service's own isPlaying.
                        activity.updateNowPlaying();
                        Radio57109.showPlaying( activity, true );
                        Radio57109.showTimeSteady( activity );
                    break;
                    case Preparing :
                        if (activity.audioService != null) {
                            // The service's now-playing text is shown before playback starts, so
                            // the new track's name appears while it buffers.
                            Radio57109.showTrackTitle( activity, activity.audioService.getNowPlayingText() );
                        }
                        Radio57109.showPlaying( activity, true );
                        Radio57109.showTimeSteady( activity );
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress( 0 );
                        }
                        // The seek bar and the time are reset to zero so the previous track's
                        // position is not left on screen.
                        Radio57109.showTime( activity, "0:00" );
                    break;
                    default :
                    break;
                }
                // The adapter is notified after every state change so rows redraw with the new
                // state; it is null while no playlist has been shown.
                BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals( action )) {
                // Both branches format the position the same way, for example 0:00 at zero; the
                // seek bar moves only when a reference to it exists.
                if (activity.seekBar != null) {
                    int p = intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0 );
                    activity.seekBar.setProgress( p );
                    Radio57109.showTime( activity, Radio57109.formatPosition( p ) );
                } else {
                    int p = intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0 );
                    Radio57109.showTime( activity, Radio57109.formatPosition( p ) );
                }
            } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action )) {
                String npText = intent.getStringExtra( "com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT" );
                // A missing or empty text falls back to the no-track string. When the service is
                // stopped and the title shows real text, the new text is blanked instead, matching
                // the Stopped case above.
                if (npText == null || npText.length() == 0) {
                    npText = activity.getString( R.string.no_track );
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals( activity.getString( R.string.no_track ) )) {
                    npText = "";
                }
                Radio57109.showTrackTitle( activity, npText );
            } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals( action )) {
                // Nothing to update for a track change.
            } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals( action )) {
                // A broadcast with no message leaves the current title unchanged.
                String msg = intent.getStringExtra( "com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE" );
                if (msg != null) {
                    Radio57109.showTrackTitle( activity, msg );
                }
            }
        }
    }
}
