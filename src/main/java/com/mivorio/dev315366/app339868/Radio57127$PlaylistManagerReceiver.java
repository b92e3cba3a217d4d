/*
 * Reacts to the playlist manager's broadcasts for a Radio57127 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given the activity's shuffle mode
 * with repeat off, synced with the audio service and shown in the list. A playlist that was not
 * loaded is expanded from resources instead, and an expansion result or an ERROR_EXPANDING error
 * hides the refresh spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio57127$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57127 radio;

	public Radio57127$PlaylistManagerReceiver(Radio57127 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it compares the service's playlist
			// with the old one; it is true when the service holds no playlist or the old one, and
			// only then does the service get the new playlist.
			boolean playlistSelected = ((radio.audioService != null) &&
					((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist temp = Radio57127_PlaylistManager.getCurrentPlaylist();
			if (temp != null) {
				radio.playlist = temp;

				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.syncPlaylist(radio.playlist);

				ListView view = radio.getListView();
				radio.refreshList(view);

				// Only the loaded path saves here; expandPlaylist asks the manager to save after
				// expanding.
				radio.savePlaylist();

				if (playlistSelected) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}

		    	radio.refreshPlaybackUi();
		    	// A paused service gets the ticker started, as a Paused state broadcast would do.
		    	if ((radio.audioService != null) && radio.isPlaybackPlaylist() &&
		    	        (radio.audioService.getState() == PlayerState.Paused)) {
					radio.pauseProgressTicker();
				}
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Building from resources starts an expansion and shows the refresh spinner.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistSelected = ((radio.audioService != null) &&
					((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist temp = Radio57127_PlaylistManager.getCurrentPlaylist();
			if (temp != null) {
				radio.playlist = temp;

				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylist(radio.playlist);

				ListView view = radio.getListView();
				radio.refreshList(view);

				if (playlistSelected) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden even when the manager has no current playlist.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The status must name a PlaylistStatus constant, or valueOf throws; only
				// ERROR_EXPANDING needs work, since the spinner is started for expansion.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
