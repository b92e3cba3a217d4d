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
		radio.bound = true;
		
		// Sync up player states whenever we connect.
		radio.updatePlaybackState();
		// A paused player on this playlist gets its time blinking right after connecting.
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			if (radio.audioService.getState() == PlayerState.Paused) {
				radio.startTimeBlink();
			}
		}

		// Once we connect, look up our play lists.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist receives the activity's list. Otherwise the
			// service's list replaces the activity's whenever they differ.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(Radio57110.defaultRepeatMode());
			} else {
				// If the lists differ, adopt the service's list and update.
				if (radio.playlist.differsFrom(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();					
					radio.audioService.setRepeatMode(Radio57110.defaultRepeatMode());
					Radio57110.defaultRepeatMode();
					PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			Radio57110.defaultRepeatMode();
			
			// Play the first track if a start is pending.
			if (radio.pendingAutoStart) {
				radio.playTrack(0);
				radio.pendingAutoStart = false;
			}
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; the audioService reference is kept.
		radio.bound = false;
	}
}
