package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the playback service for the activity and reconciles the two playlists whenever it
 * connects.
 */
final class PlaybackConnectionAlt implements ServiceConnection {
	final Radio57110 radio;

	PlaybackConnectionAlt(Radio57110 radio) {
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
		radio.serviceConnected = true;
		
		// Sync up player states whenever we connect.
		Radio57110.syncPlayerState();
		radio.updateNowPlaying();
		// A paused player on this playlist is resumed right after connecting.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
			if (radio.audioService.getState() == PlayerState.Paused) {
				Radio57110.resumePlayback(radio);
			}
		}

		// Once we connect, look up our play lists.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist receives the activity's list. Otherwise the
			// service's list replaces the activity's whenever they differ.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.preparePlaylist();
				radio.audioService.setPlaybackMode(Radio57110.getSavedPlaybackMode());
			} else {
				// If the lists differ, adopt the service's list and update.
				if (radio.playlist.differsFrom(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.preparePlaylist();					
					radio.audioService.setPlaybackMode(Radio57110.getSavedPlaybackMode());
					Radio57110.getSavedPlaybackMode();
					PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			Radio57110.getSavedPlaybackMode();
			
			// Restore the list position if an update is pending.
			if (radio.listNeedsUpdate) {
				Radio57110.restoreListPosition(radio);
				Radio57110.refreshPlaylistView(radio);
			}
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; the audioService reference is kept.
		radio.serviceConnected = false;
	}
}
