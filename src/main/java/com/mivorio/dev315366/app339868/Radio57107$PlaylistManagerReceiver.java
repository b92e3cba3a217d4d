package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity; it is registered only between onStart and
 * onStop.
 */
public class Radio57107$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57107 activity;
	
	public Radio57107$PlaylistManagerReceiver( Radio57107 activity ) {
		this.activity = activity;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if ( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
			
			// The service follows our playlist when it has none or already plays ours
			boolean serviceTracksPlaylist = ( activity.audioService != null && ( activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches( activity.playlist ) ) );

			// A loaded playlist always gets repeat off and the activity's playback order.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playlistMode = activity.getPlaybackOrder();
			
			Playlist currentPlaylist = Radio57107_PlaylistManager.getCurrentPlaylist();
			if ( currentPlaylist != null ) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlaybackOrder( playlistMode );

				// Sync the service's playlist with the loaded one
				activity.syncServicePlaylist( activity.playlist );

				// Show all items in the list
				activity.updateList( activity.getListView() );
				
				// Save the playlist
				activity.savePlaylist();
				
				if ( serviceTracksPlaylist ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refreshPlaylist();
				}

				// Select the appropriate track and set now playing info
				activity.updateNowPlaying();
				
				// If the service is paused, start the paused indicator
				if ( activity.audioService != null && activity.isServicePlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused ) {
					if ( activity.progressTimer != null ) {
						activity.progressTimer.start();
					}
				}
			}

		} else if ( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
			
			// With no usable saved playlist, one is built and expanded from resources.
			activity.expandPlaylist();
				
		} else if ( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
			// The service follows our playlist when it has none or already plays ours
			boolean serviceTracksPlaylist = ( activity.audioService != null && ( activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches( activity.playlist ) ) );

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playlistMode = activity.getPlaybackOrder();
			
			Playlist currentPlaylist = Radio57107_PlaylistManager.getCurrentPlaylist();
			if ( currentPlaylist != null ) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlaybackOrder( playlistMode );

				// Sync the service's playlist with the expanded one
				activity.syncServicePlaylist( activity.playlist );

				// Show all items in the list
				activity.updateList( activity.getListView() );
				
				// No save here, because expandPlaylist asks the manager to save after expanding.
				if ( serviceTracksPlaylist ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refreshPlaylist();
				}
			}

			// Stop progress indicator if it's running
			activity.hideRefreshProgress();
			
		} else if ( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
			// Do nothing
		} else if ( "com.mivorio.dev315366.app339868.Radio57107.PlaylistManager.broadcast.ERROR".equals( action ) ) {
			// STATUS must be a PlaylistStatus name; valueOf throws on unknown text. Only
			// ERROR_EXPANDING hides the spinner, since loading never shows one.
			String status = intent.getStringExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS" );
			if ( status != null ) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );
				switch( playlistStatus ) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
		
	}
	
}
