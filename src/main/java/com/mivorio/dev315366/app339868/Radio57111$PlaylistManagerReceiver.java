/*
 * Applies the playlist manager's results to the Radio57111 activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat mode OFF and the activity's current playlist mode,
 * is synced with the audio service and shown in the list. A failed load starts an expansion
 * instead, whose result comes back to this receiver as PLAYLIST_EXPANDED or ERROR. The new
 * playlist passes through the manager's static current playlist and the activity's fields.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57111$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57111 activity;

    public Radio57111$PlaylistManagerReceiver(Radio57111 radio57111) {
        this.activity = radio57111;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced, because afterwards the comparison would be
            // against the new one. It is true when the service is connected and either has no
            // playlist or holds one matching the old playlist.
            boolean isPlayingPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Also read before the swap, so the new playlist keeps the mode of the old one.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist p = Radio57111_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                this.activity.playlist = p;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Only a loaded playlist is saved here; an expansion is started with
                // SAVE_AFTER_EXPANDING set.
                this.activity.savePlaylist();
                if (isPlayingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updatePlaybackUi();
                // A paused service gets the blinking time display started again after the UI
                // refresh.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.pauseProgressTimer();
                }
            }
        } else if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The expansion started here reports back as PLAYLIST_EXPANDED or as ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlayingPlaylist2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            Playlist expanded = Radio57111_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (isPlayingPlaylist2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // The spinner from expandPlaylist is hidden even when no expanded playlist is
            // available.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING changes anything, by hiding the spinner.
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
