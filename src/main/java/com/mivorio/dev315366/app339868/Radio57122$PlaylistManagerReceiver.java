/*
 * Reacts to playlist-manager broadcasts by installing the manager's current playlist into a
 * Radio57122 screen and, when allowed, into its bound audio service. Loaded and expanded playlists
 * both get repeat mode OFF and the screen's playback mode, and both are loaded and redrawn. Only a
 * loaded playlist is also saved and refreshes the now-playing display. A not-loaded playlist
 * starts an expansion, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the {@link Radio57122_PlaylistManager} service.
 */
public class Radio57122$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio57122 radio;

	public Radio57122$PlaylistManagerReceiver(Radio57122 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.Radio57122.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Pushing to the service is skipped when no service is bound, which keeps the later
			// dereference off null. It is also skipped when the service holds a different
			// playlist; a service with no playlist still receives this one.
			if (radio.audioService == null || (radio.audioService.getPlaylist() != null &&
					!radio.audioService.getPlaylist().matches(radio.playlist)))
				updateService = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaybackMode();
			// getCurrentPlaylist is static; a null result leaves the screen's playlist and the
			// service untouched.
			Playlist loaded = Radio57122_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.loadPlaylistIntoService(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();
				if (updateService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlayingUi();
				// When a paused service is playing this playlist, the time display is paused again
				// after the UI refresh.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
						radio.audioService.getState() == PlayerState.Paused)
					radio.pauseTimeDisplay();
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339868.Radio57122.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (radio.audioService == null || (radio.audioService.getPlaylist() != null &&
					!radio.audioService.getPlaylist().matches(radio.playlist)))
				updateService = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaybackMode();
			Playlist expanded = Radio57122_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				radio.playlist = expanded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.loadPlaylistIntoService(radio.playlist);
				radio.refreshList(radio.getListView());
				if (updateService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden whether or not an expanded playlist was available.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339868.Radio57122.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app339868.Radio57122.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws for a status name that is not a PlaylistManagerStatus. Only
				// ERROR_EXPANDING hides the spinner.
				PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
