/*
 * Applies the playlist manager service's results to the radio screen. For a loaded or expanded
 * playlist, it takes the manager's current playlist, sets repeat mode OFF and the screen's
 * playlist mode, installs and shows it, and hands it to the audio service. A load also saves the
 * playlist and refreshes the now-playing views, and an expand hides the refresh spinner. A load
 * that finds nothing starts an expand, and an ERROR_EXPANDING status hides the spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57124$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio57124 activity;

    public Radio57124$PlaylistManagerReceiver(Radio57124 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // Playlist loaded
            
            boolean syncService = true;
            // Evaluated before the playlist is replaced. && binds tighter than ||, so syncService
            // turns false when there is no service, or when the service holds a non-null playlist
            // that differs from the one shown until now. A service with no playlist is still
            // synced.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                syncService = false;
            }
            Playlist currentPlaylist = null;
            PlaylistMode playlistMode;
            RepeatMode repeatMode;
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();
            // Null when the manager holds no playlist. The screen then keeps its current playlist,
            // and nothing else in this branch runs.
            currentPlaylist = Radio57124_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                
                // Make sure to save the new playlist.
                
                activity.savePlaylist();
                
                // Repeats the hand-over done inside syncServicePlaylist, but only for a service
                // that was already on this screen's playlist or had none.
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                
                activity.updateNowPlaying();
                
                // A paused service playing this playlist gets the position ticker restarted, as
                // AudioServiceReceiver does on a Paused broadcast.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.positionUpdater != null) {
                        activity.positionUpdater.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Playlist is not loaded.
            
            // Start expanding
            
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            
            // Playlist is expanded
            
            boolean syncService = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                syncService = false;
            }
            Playlist currentPlaylist = null;
            PlaylistMode playlistMode;
            RepeatMode repeatMode;
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();
            currentPlaylist = Radio57124_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                // No save here: the EXPAND request built by expandPlaylist already carries
                // SAVE_AFTER_EXPANDING set to true.
                activity.refreshList(activity.getListView());
                
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when the manager returns no playlist, so a finished expand does not
            // leave the spinner running.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Current playlist was saved
            // No action
        }
        else if ("com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.ERROR".equals(action)) {
            // An error occurred
            
            String statusToken = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
            if (statusToken != null) {
                
                // Handle specific statuses
                
                PlaylistStatus status;
                // A null STATUS extra is skipped before parsing, an unknown status name ends
                // handling, and only ERROR_EXPANDING has an effect.
                try {
                    status = PlaylistStatus.valueOf(statusToken);
                } catch (IllegalArgumentException e) {
                    return;
                }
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
