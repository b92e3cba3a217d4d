/*
 * Handles the playlist manager's broadcasts for the radio screen. A loaded or expanded playlist is
 * read from the manager's static current playlist and given repeat OFF and the screen's shuffle
 * mode. It is then synced with the audio service and shown in the list. A failed load starts an
 * expansion from the bundled resources. The refresh spinner is hidden when an expansion ends or
 * fails with ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57112$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio57112 activity;
    
    public Radio57112$PlaylistManagerReceiver(final Radio57112 radio57112) {
        this.activity = radio57112;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57112.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the activity's playlist is replaced. It is true when the
            // service has no playlist or is still on the old one, meaning the service should
            // follow the new playlist too. It is false while no service is bound.
            final boolean b = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // Repeat is set to OFF on the loaded playlist whatever the REPEAT_MODE preference
            // holds.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist playlist = Radio57112_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen and the service untouched.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Only the loaded path starts a save from here; the expanded path doesn't call
                // savePlaylist.
                this.activity.savePlaylist();
                if (b) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updateNowPlaying();
                // A service that is already paused on this playlist gets its timer started here,
                // because the other receiver starts it only on a Paused state change.
                if (this.activity.audioService != null && this.activity.isServiceOnPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startTicker();
                }
            }
        }
        else if ("com.mivorio.dev315366.app339868.Radio57112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist starts the manager's EXPAND action and shows the refresh spinner, or
            // toasts and redraws the list if no playlist could be built.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339868.Radio57112.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same check as on the loaded path, taken before the playlist is swapped.
            final boolean b2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            final RepeatMode repeatMode2 = RepeatMode.OFF;
            final PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            final Playlist playlist2 = Radio57112_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
                this.activity.playlist = playlist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (b2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager has no current playlist to hand over.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev315366.app339868.Radio57112.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339868.Radio57112.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, so PLAYLIST_SAVED is ignored. ERROR_EXPANDING is the
            // one status that clears the spinner, and valueOf throws on an unknown status name.
            final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
