/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the default repeat mode and the current playlist mode,
 * is synced with the audio service and redrawn. A failed load starts an expansion from the bundled
 * resources, and an expansion result or expansion error clears the refresh spinner. The new
 * playlist is read from the manager's static current playlist, not from the intent.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57109$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57109 activity;

    public Radio57109$PlaylistManagerReceiver( Radio57109 value ) {
        activity = value;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action )) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. The new playlist is pushed again below only if the service had
            // none or held the old one.
            boolean updateServiceRequired = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches( activity.playlist ));
            RepeatMode repeatMode = Radio57109.defaultRepeatMode();
            // Read before the assignment below, so the mode comes from the old playlist (or the
            // service, or SEQUENTIAL) and carries over to the new playlist.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist pl = Radio57109_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager, the activity and the list stay as they
            // were.
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode( repeatMode );
                activity.playlist.setPlaylistMode( playlistMode );
                Radio57109.syncServicePlaylist( activity, activity.playlist );
                Radio57109.updateList( activity, activity.getListView() );
                // Only the load path writes the file back here; an expansion requests its own save
                // through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (updateServiceRequired) {
                    activity.audioService.setPlaylist( activity.playlist );
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                // If the service has this playlist paused, the time display goes back to blinking
                // after the refresh.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Radio57109.blinkTime( activity );
                }
            }
        } else if ("com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals( action )) {
            // expandPlaylist rebuilds the playlist from resources and shows the spinner until
            // PLAYLIST_EXPANDED or an ERROR arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals( action )) {
            boolean updateServiceRequired = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches( activity.playlist ));
            RepeatMode repeatMode = Radio57109.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist pl = Radio57109_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode( repeatMode );
                activity.playlist.setPlaylistMode( playlistMode );
                Radio57109.syncServicePlaylist( activity, activity.playlist );
                Radio57109.updateList( activity, activity.getListView() );
                if (updateServiceRequired) {
                    activity.audioService.setPlaylist( activity.playlist );
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager has no playlist, so an expansion result always ends the
            // spinner.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals( action )) {
            // Saved.
        } else if ("com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.ERROR".equals( action )) {
            String s = intent.getStringExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS" );
            if (s != null) {
                // valueOf throws for a name that is not a PlaylistStatus; only ERROR_EXPANDING
                // changes anything here.
                PlaylistStatus status = PlaylistStatus.valueOf( s );
                switch (status) {
                    case ERROR_EXPANDING :
                    activity.hideRefreshProgress();
                    break;
                    default :
                    break;
                }
            }
        }
    }
}
