/*
 * Reacts to the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist is read from the manager's static current playlist and installed as the activity's
 * list, given the activity's playback mode and repeat off, synced to the audio service and
 * redisplayed. A "not loaded" result starts an expansion, an expansion error stops the refresh
 * spinner, and a saved notice takes no action. Whether the service should receive the new list is
 * decided before the activity's playlist is replaced.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that handles the playlist manager's notifications
 */
public class Radio57108$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57108 activity;

    public Radio57108$PlaylistManagerReceiver(final Radio57108 playlistActivity) {
        this.activity = playlistActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The first three actions are dispatched by exact name. Any other action, including
        // PLAYLIST_SAVED, reaches the last test.
        if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            onPlaylistLoaded();
        } else if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            onPlaylistNotLoaded();
        } else if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            onPlaylistExpanded();
        } else if (!"com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String message =
                    intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
            // An error broadcast without a STATUS extra is ignored.
            if (message != null) {
                onError(message);
            }
        }
    }

    // True unless the service is missing or is playing a playlist from another source
    private boolean isSyncedWithService() {
        // A service that holds no playlist counts as synced, so a fresh service is handed the
        // activity's list.
        boolean syncedWithService = true;
        if (this.activity.audioService == null
                || this.activity.audioService.getPlaylist() != null
                && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            syncedWithService = false;
        }
        return syncedWithService;
    }

    private void onError(final String message) {
        // Enum.valueOf throws if the status text names no PlaylistStatus constant. Only
        // ERROR_EXPANDING has an effect; other statuses are read and dropped.
        PlaylistStatus status = PlaylistStatus.valueOf(message);
        switch (status) {
            case ERROR_EXPANDING:
                this.activity.hideRefreshProgress();
                break;
            default:
                break;
        }
    }

    private void onPlaylistExpanded() {
        // This is computed against the playlist the activity shows before the expanded one
        // replaces it.
        boolean syncedWithService = this.isSyncedWithService();

        // Expanded and loaded lists always start with repeat off, whatever repeat mode was stored
        // before.
        final RepeatMode repeatMode = RepeatMode.OFF;
        final PlaylistMode playbackMode = this.activity.getPlaybackMode();

        final Playlist expandedPlaylist =
                Radio57108_PlaylistManager.getCurrentPlaylist();
        // If the manager has no current playlist, the list on screen stays and only the spinner is
        // hidden.
        if (expandedPlaylist != null) {
            this.activity.playlist = expandedPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playbackMode);

            this.activity.syncServicePlaylist(this.activity.playlist);

            this.activity.refreshList(this.activity.getListView());

            // syncServicePlaylist has already handed the list over when the service exists. This
            // second hand-over runs when the old list was in sync, and a true flag implies the
            // service was present.
            if (syncedWithService) {
                // Let the service know about the expanded list
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
            }
        }

        // The spinner is hidden whether or not a playlist arrived.
        this.activity.hideRefreshProgress();
    }

    private void onPlaylistNotLoaded() {
        // When no saved playlist could be loaded, the list is built again from the configured
        // resources.
        this.activity.expandPlaylist();
    }

    private void onPlaylistLoaded() {
        // Unlike the expanded case, a loaded list is also written back through the manager, and
        // the now-playing display and paused indicator are refreshed.
        boolean syncedWithService = this.isSyncedWithService();

        // Get the playback mode and connect it to the playlist.
        // We may need to connect the playlist to the audio service as well.

        final RepeatMode repeatMode = RepeatMode.OFF;
        final PlaylistMode playbackMode = this.activity.getPlaybackMode();

        final Playlist newPlaylist = Radio57108_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            this.activity.playlist = newPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playbackMode);

            this.activity.syncServicePlaylist(this.activity.playlist);

            this.activity.refreshList(this.activity.getListView());

            // This sends the freshly loaded list back to the manager with a SAVE request.
            this.activity.savePlaylist();

            if (syncedWithService) {
                // Let the service know about the loaded list
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
            }

            this.activity.updateNowPlaying();

            // A service left paused on this playlist gets its blinking indicator restarted, since
            // a new activity starts with it stopped.
            if (this.activity.audioService != null) {
                if (this.activity.isPlayingThisPlaylist()) {
                    if (this.activity.audioService.getState() == PlayerState.Paused) {
                        if (this.activity.controlsAnimator != null) {
                            this.activity.controlsAnimator.start();
                        }
                    }
                }
            }
        }
    }
}
