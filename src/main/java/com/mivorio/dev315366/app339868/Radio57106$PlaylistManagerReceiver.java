/*
 * Reacts to the playlist manager's broadcasts by moving the manager's current playlist into the
 * Radio57106 activity and keeping the audio service and the list view in step with it. A load and
 * an expansion take the same path: work out whether the service was following the activity's old
 * playlist, install the new list with repeat forced off and the current shuffle mode kept, sync it
 * into the service, redraw the list, and hand the list to the service when it was following. A
 * failed load starts an expansion, and the refresh spinner is hidden once an expansion succeeds or
 * reports ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57106$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57106 activity;

	public Radio57106$PlaylistManagerReceiver(Radio57106 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out against the activity's previous playlist, before it is replaced below;
			// doing it after the assignment would compare the service with the new list instead.
			boolean playerSynced = false;

			if (this.activity.audioService != null) {
				Playlist audioServicePlaylist = this.activity.audioService.getPlaylist();

				if ((audioServicePlaylist == null)
						|| (audioServicePlaylist.matches(this.activity.playlist))) {
					// The service has no playlist yet or is using this one.
					playerSynced = true;
				}
			}

			// Read before the playlist is replaced, so the new list takes on the current shuffle
			// setting.
			PlaylistMode playlistMode = this.activity.getPlaylistMode();

			RepeatMode repeatMode = RepeatMode.OFF;
			// The manager passes the loaded list through its static current playlist; when that is
			// null the activity keeps its old list and nothing below runs.
			Playlist trackList = Radio57106_PlaylistManager.getCurrentPlaylist();

			if (trackList != null) {
				this.activity.playlist = trackList;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.updateList(this.activity.getListView());

				// The reloaded playlist is written back through the manager's SAVE action.
				this.activity.savePlaylist();

				// playerSynced can only be true when audioService was non-null above, which is why
				// audioService is used here without another check.
				if (playerSynced) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

				this.activity.updatePlaybackUi();

				// A paused player gets the ticker started again, as the Paused broadcast would do.
				if ((this.activity.audioService != null)
						&& (this.activity.isPlayingCurrentPlaylist())
						&& (this.activity.audioService.getState() == PlayerState.Paused)) {
					if (this.activity.progressTicker != null) {
						this.activity.progressTicker.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, the list is rebuilt from the bundled
			// resources instead.
			this.activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same comparison as for PLAYLIST_LOADED, again taken before the activity's playlist
			// is replaced; unlike that branch, the expanded list is neither saved nor followed by
			// a UI refresh here.
			boolean playerSynced = false;

			if (this.activity.audioService != null) {
				Playlist audioServicePlaylist = this.activity.audioService.getPlaylist();

				if ((audioServicePlaylist == null)
						|| (audioServicePlaylist.matches(this.activity.playlist))) {
					// The service has no playlist yet or is using this one.
					playerSynced = true;
				}
			}

			PlaylistMode playlistMode = this.activity.getPlaylistMode();

			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist trackList = Radio57106_PlaylistManager.getCurrentPlaylist();

			if (trackList != null) {
				this.activity.playlist = trackList;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.updateList(this.activity.getListView());

				if (playerSynced) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}

			// Runs even when the manager holds no playlist, so the spinner started by
			// expandPlaylist stops on every PLAYLIST_EXPANDED broadcast.
			this.activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing.
		}
		else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
	
			if (statusString != null) {
				// The status is an enum constant name and an unknown name makes valueOf throw;
				// only ERROR_EXPANDING has an effect, stopping the refresh spinner, and other
				// statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}
}
