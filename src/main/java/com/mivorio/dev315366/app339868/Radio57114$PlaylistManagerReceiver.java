/*
 * Receives the playlist manager service's results for the Radio57114 screen and installs the
 * resulting playlist. A loaded or expanded list is read from the manager's static slot, given the
 * screen's playback mode and repeat OFF, passed to the audio service and shown in the list. A
 * failed load starts an expansion from bundled resources, and an expansion error hides the refresh
 * progress. The screen registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57114$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57114 activity;

	public Radio57114$PlaylistManagerReceiver(Radio57114 audioActivity) {
		super();

		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Compatibility is computed before the screen's playlist is replaced: it is true when
			// the service has no playlist or its playlist matches the old one, so a service
			// holding some other playlist is not switched over.
			boolean newListCompatible = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaybackMode();
			// The playlist does not travel in the intent; it is read from the manager's static
			// slot, and null leaves the screen as it was.
			Playlist loadedPlaylist = Radio57114_PlaylistManager.getPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// applyPlaylistToService carries the service's current track and state into the
				// new list; the explicit setPlaylist below hands the list over again when it is
				// compatible.
				activity.applyPlaylistToService(activity.playlist);

				activity.updateListView(activity.getListView());

				// A freshly loaded list is written back at once; the expanded branch does not save
				// here, because expandPlaylist's intent already sets SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (newListCompatible) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.refreshPlaybackUi();

				// A paused track of this playlist restarts the ticker, as the Paused state
				// broadcast would.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A list that could not be loaded is rebuilt from the bundled resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean newListCompatible = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaybackMode();
			Playlist expandedPlaylist = Radio57114_PlaylistManager.getPlaylist();

			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.applyPlaylistToService(activity.playlist);

				activity.updateListView(activity.getListView());

				if (newListCompatible) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Progress is hidden even when the manager's slot held no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
				// changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status) {
				case ERROR_EXPANDING :
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
