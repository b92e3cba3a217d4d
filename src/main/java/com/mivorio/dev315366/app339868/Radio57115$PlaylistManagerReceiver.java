/*
 * Applies the playlist manager service's results to the activity it was built with. A loaded or
 * expanded playlist is read from Radio57115_PlaylistManager's static getter, given repeat OFF and
 * the activity's playlist mode, installed as the activity's playlist, pushed to the audio service
 * and shown in the list. A failed load falls back to expanding the playlist from resources.
 * Expansion results and ERROR_EXPANDING statuses clear the refresh spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57115$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57115 activity;

	public Radio57115$PlaylistManagerReceiver(Radio57115 active) {
		activity = active;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service has no playlist or plays this activity's playlist.
			final boolean isLocal = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.matches(activity.playlist));

			// Repeat is reset to OFF here; only the playlist mode carries over from the old
			// playlist or the service.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// The playlist travels through a static getter on the manager rather than the intent;
			// a null result leaves the activity's playlist untouched.
			Playlist newPlaylist = Radio57115_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				// isLocal has to be computed before this assignment, because matches must compare
				// the service's playlist against the old playlist.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the LOADED branch saves the playlist back and refreshes the now-playing UI;
				// for expansion, expandPlaylist already asks the manager to save afterwards.
				activity.savePlaylist();

				if (isLocal) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updateNowPlayingUi();

				// Restarts the ticker when the service is paused on this playlist, as the Paused
				// state broadcast does.
				if (activity.audioService != null
						&& (activity.isPlayingPlaylist()
								&& activity.audioService.getState() == PlayerState.Paused)) {
					activity.startProgressTicker();
				}
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final boolean isLocal = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newPlaylist = Radio57115_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				if (isLocal) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner is cleared after any expansion
			// result.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING clears the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
