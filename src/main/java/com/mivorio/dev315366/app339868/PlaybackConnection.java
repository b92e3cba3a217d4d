package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the playback service for the activity and reconciles the two playlists on every connect.
 */
final class PlaybackConnection implements ServiceConnection {
	final Radio57109 radio;

	PlaybackConnection(Radio57109 radio) {
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException here.
		radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
		radio.serviceConnected = true;
		
		// Sync up player states whenever we connect.
		radio.updateNowPlaying();
		// A paused player on this playlist gets its time blinking as soon as the connection is made.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
			if (radio.audioService.getState() == PlayerState.Paused) {
				Radio57109.blinkTime(radio);
			}
		}

		// Once we connect, look up our play lists.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is seeded with the activity's list. Otherwise
			// the service's list replaces the activity's when they differ.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(Radio57109.defaultRepeatMode());
			} else {
				// If the lists differ, adopt the service's list and update.
				if (radio.playlist.differsFrom(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();					
					radio.audioService.setRepeatMode(Radio57109.defaultRepeatMode());
					Radio57109.defaultRepeatMode();
					PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			Radio57109.defaultRepeatMode();
			
			// Play the first track if a start is pending.
			if (radio.listNeedsUpdate) {
				Radio57109.playFirstTrack(radio);
				Radio57109.clearListNeedsUpdate(radio);
			}
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}
