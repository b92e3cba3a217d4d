/*
 * Handles the playlist manager's result broadcasts for the Radio57110 screen it was built with.
 * LOADED and EXPANDED both take the playlist the manager publishes through getCurrentPlaylist, set
 * repeat to off, keep the screen's shuffle mode, sync the playlist with the playback service and
 * redraw the list. LOADED also saves the file and restores the paused-time blink. NOT_LOADED falls
 * back to expanding, and EXPANDED or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57110$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57110 radio;

	public Radio57110$PlaylistManagerReceiver(Radio57110 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean samePlaylist = true;
			// Computed against the old radio.playlist, before it is replaced. Because && binds
			// tighter than ||, the flag is false when there is no service, or when the service's
			// playlist does not match. A service with no playlist keeps it true, so the later use
			// always has a service.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
				samePlaylist = false;
			}
			// Each new playlist starts with repeat off, while shuffle keeps the mode that
			// getPlaylistMode reports before the swap.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio57110_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				// The service sync runs before the redraw, so the current index that
				// syncServicePlaylist carries over is in place when the rows are drawn.
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				// Only a load is written back here, because expandPlaylist asks the manager to
				// save after expanding.
				radio.savePlaylistFile();
				if (samePlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updatePlaybackState();
				// A paused track of this playlist gets its blinking time back.
				if (radio.audioService != null && radio.isPlayingPlaylist()) {
					PlayerState playerState = radio.audioService.getState();
					if (playerState == PlayerState.Paused) {
						radio.startTimeBlink();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no playlist could be loaded, one is expanded from resources instead.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean samePlaylist = true;
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
				samePlaylist = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio57110_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				if (samePlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when no playlist was published.
			radio.hideRefreshing();
		} else if ("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.mivorio.dev315366.app339868.Radio57110.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status extra must name a PlaylistStatus constant. Only ERROR_EXPANDING needs
				// action, which is to end the refresh spinner.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					radio.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}

}
