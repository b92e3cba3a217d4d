/*
 * Mirrors playback service broadcasts into the Radio57107 screen: player state, seek position,
 * now-playing text and error messages. Every broadcast is dropped unless the activity's playlist
 * matches the service's, so playback of another playlist never moves these controls. The receiver
 * reads and writes the activity's package-visible fields (seekBar, progressTimer, timeCurrentView,
 * statusText, audioService) directly. Radio57107 registers it in onStart and unregisters it in
 * onStop, so it only runs while those fields are in use.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57107$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields every broadcast updates; the constructor sets it once.
	 */
	final Radio57107 activity;
	
	public Radio57107$AudioServiceReceiver( Radio57107 activity ) {
		this.activity = activity;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// isServicePlayingThisPlaylist is false while either the service or the activity's
		// playlist is null, so broadcasts that arrive before binding has finished are ignored
		// instead of touching null fields.
		if ( activity.isServicePlayingThisPlaylist() ) {
			
			if ( "com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals( action ) ) {
				String state = intent.getStringExtra( "com.mivorio.dev315366.app339868.extra.STATE" );
				int playerType = intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0 );

            	// PlayerState.valueOf throws if the STATE extra is missing or is not a constant
            	// name, so each STATE_CHANGED broadcast must carry it.
            	switch( PlayerState.valueOf( state ) ) {
            	// Preparing resets the shown progress to 0:00 and shows the pause button. The
            	// progress timer only runs for a paused service, so it is stopped here and the
            	// time view is made visible again in case the timer left it hidden.
            	case Preparing:
					// Service is loading, clear progress bar and set text
					if ( activity.audioService != null ) {
						activity.setTrackTitle( activity.audioService.getNowPlayingText() );
					}
					activity.updatePlayButtons( true );
					if ( activity.progressTimer != null && activity.timeCurrentView != null ) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility( View.VISIBLE );
					}
					if ( activity.seekBar != null ) {
						activity.seekBar.setProgress( 0 );
					}
					activity.setElapsedText( "0:00" );
					break;
            	case Playing:
					// updateNowPlaying refreshes the elapsed time and schedules the next position
					// update while the service is playing.
					activity.updateNowPlaying();
					activity.updatePlayButtons( true );
					if ( activity.progressTimer != null && activity.timeCurrentView != null ) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility( View.VISIBLE );
					}
            		break;
            	// Paused is the only state in this switch that starts the progress timer; every
            	// other handled state stops it.
            	case Paused:
					activity.updatePlayButtons( false );
            		if ( activity.progressTimer != null ) {
						activity.progressTimer.start();
            		}
            		break;
            	case Stopped:
    				// onStop clears the seekBar field, so after a restart it is looked up again
    				// here before being reset to 0.
    				if ( activity.seekBar == null ) {
    					activity.seekBar = (SeekBar) activity.findViewById( R.id.seekbar );
    				}
    				if ( activity.seekBar != null ) {
    					activity.seekBar.setProgress( 0 );
    				}
    				activity.setElapsedText( "0:00" );
    				activity.updatePlayButtons( false );
            		if ( activity.progressTimer != null && activity.timeCurrentView != null ) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility( View.VISIBLE );
            		}
            		
            		// The title is blanked only when it is not already the no-track string, so
            		// that message stays on screen after a stop.
            		if ( activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
	            		activity.setTrackTitle( "" );
            		}
            		
            		break;
            	default:
            		break;
            	}

				// Update state of items
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Runs after every STATE_CHANGED, whatever the state, so each row can redraw its
				// play state.
				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}

				
			} else if ( "com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals( action ) ) {
				if ( activity.seekBar != null ) {
					// The seek bar and the elapsed text both take the SEEK_POSITION value; without
					// a seek bar only the text changes, and a missing extra shows position 0.
					int position = intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0 );
					activity.seekBar.setProgress( position );
					activity.setElapsedText( TimeFormatter.format( position ) );
				} else {
					int size = intent.getIntExtra( "com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0 );
					activity.setElapsedText( TimeFormatter.format( size ) );
				}

				
			} else if ( "com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
				// Update text
				String text = intent.getStringExtra( "com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT" );
				// Empty or missing text falls back to the no-track string. Otherwise, when the
				// service is stopped and the current title is something other than that string,
				// the title is blanked instead of showing the new text.
				if ( text == null || text.length() == 0 ) {
					text = activity.getString( R.string.no_track );
				} else {
					if ( activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped ) {
						if ( activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
							text = "";
						}
					}
				}
				activity.setTrackTitle( text );		
				
            } else if ( "com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals( action ) ) {
            	// Do nothing - this is handled by the state change broadcast
				
            } else if ( "com.mivorio.dev315366.app339868.broadcast.ERROR".equals( action ) ) {
            	// Just display message
				String errorMessage = intent.getStringExtra( "com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE" );
				// A broadcast without a message keeps the current title.
				if ( errorMessage != null ) {
					activity.setTrackTitle( errorMessage );
				}
			}
		}
	}
	
}
