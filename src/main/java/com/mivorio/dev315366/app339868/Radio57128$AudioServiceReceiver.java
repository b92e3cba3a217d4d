/*
 * Updates the activity's now-playing display from the audio service's broadcasts, reading and
 * writing the activity's package-visible fields directly. Nothing happens unless isPlayingPlaylist
 * is true, so broadcasts about another playlist are ignored. STATE_CHANGED sets the buttons, seek
 * updates, seek bar and title for the new state and then redraws the list. POSITION_CHANGED moves
 * the seek bar and elapsed time, and NOW_PLAYING_TEXT_CHANGED sets the title. ERROR shows the
 * error message as the title.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57128$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; the activity builds and registers a new receiver in each
     * onStart.
     */
    final Radio57128 activity;

    public Radio57128$AudioServiceReceiver( Radio57128 _activity ) {
        this.activity = _activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        if ( this.activity.isPlayingPlaylist() ) {
            if ( "com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals( action ) ) {
                String stateText = intent
                        .getStringExtra( "com.mivorio.dev315366.app339868.extra.STATE" );
                intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0 );
                // The STATE extra must be the name of a PlayerState constant; valueOf throws for
                // null or for any other text.
                PlayerState state = PlayerState.valueOf( stateText );
                switch ( state ) {
                // A new track is being prepared, so the title comes from the service and the seek
                // bar and time restart at 0:00.
                case Preparing: {
                    if ( this.activity.audioService != null ) {
                        this.activity.setTrackTitle( this.activity
                                .audioService.getNowPlayingText() );
                    }
                    this.activity.updatePlayPauseButtons( true );
                    this.activity.resumeSeekUpdates();

                    if ( this.activity.seekBar != null ) {
                        this.activity.seekBar.setProgress( 0 );
                    }
                    this.activity.setTimeText( "0:00" );
                }
                    break;
                // Pausing starts the seek ticker; Preparing, Playing and Stopped stop it again
                // through resumeSeekUpdates.
                case Paused: {
                    this.activity.updatePlayPauseButtons( false );
                    this.activity.pauseSeekUpdates();
                }
                    break;
                case Playing: {
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPauseButtons( true );
                    this.activity.resumeSeekUpdates();
                }
                    break;
                // The title is blanked unless it is the no_track placeholder, which stays as it
                // is.
                case Stopped: {
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons( false );
                    this.activity.resumeSeekUpdates();
                    if ( this.activity.statusText != null ) {
                        if ( !this.activity.statusText.equals( this.activity.getString( R.string.no_track ) ) ) {
                            this.activity.setTrackTitle( "" );
                        }
                    }
                }
                    break;
                default:
                    break;
                }
                // The list is redrawn after every state change, including states that no case
                // matches.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if ( "com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals( action ) ) {
                // The seek bar may be null after onStop cleared it; the elapsed time is updated
                // either way.
                if ( this.activity.seekBar != null ) {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0 );
                    this.activity.seekBar.setProgress( seekPosition );
                    this.activity.setTimeText(
                            TimeFormatter.format( seekPosition ) );
                } else {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0 );
                    this.activity.setTimeText(
                            TimeFormatter.format( seekPosition ) );
                }
            } else if ( "com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
                String nowPlayingText = intent
                        .getStringExtra( "com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT" );
                // Empty or missing text shows the no_track placeholder. A real text is blanked
                // instead when the service is stopped and the current title is not the
                // placeholder.
                if ( ( nowPlayingText == null ) || ( nowPlayingText.length() == 0 ) ) {
                    nowPlayingText = this.activity.getString( R.string.no_track );
                } else if ( this.activity.audioService != null ) {
                    if ( this.activity.audioService.getState() == PlayerState.Stopped ) {
                        if ( this.activity.statusText != null ) {
                            if ( !this.activity.statusText.equals( this.activity.getString( R.string.no_track ) ) ) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                this.activity.setTrackTitle( nowPlayingText );
            } else if ( !"com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals( action )
                    && "com.mivorio.dev315366.app339868.broadcast.ERROR".equals( action ) ) {
                String errorMessage = intent
                        .getStringExtra( "com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE" );
                // A missing message leaves the title as it was.
                if ( errorMessage != null ) {
                    this.activity.setTrackTitle( errorMessage );
                }
            }
        }
    }
}
