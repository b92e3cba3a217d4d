/*
 * Installs playlists produced by the playlist manager service into the activity. PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED both fetch the manager's current playlist, give it repeat OFF and the
 * activity's playlist mode, make it the activity's playlist, sync it to the audio service and
 * redraw the list. Loading also saves it and refreshes the now-playing display, while expanding
 * hides the refresh spinner. PLAYLIST_NOT_LOADED starts an expansion, and an ERROR carrying
 * ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57128$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio57128 activity;

    public Radio57128$PlaylistManagerReceiver ( Radio57128 _activity ) {
        this.activity = _activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        final Radio57128 activity = this.activity;

        if ( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
            // Worked out before the playlist is replaced. It is true when the service is bound and
            // either has no playlist or has one with the same content as the old activity
            // playlist, so the service is handed the new playlist below only if it was following
            // the old one.
            boolean hasAudioService = ( activity.audioService != null );
            boolean hasValidPlaylist = hasAudioService;
            if ( hasAudioService ) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                if ( audioPlaylist != null ) {
                    if ( !audioPlaylist.contentEquals( activity.playlist ) ) {
                        hasValidPlaylist = false;
                    }
                }
            }

            RepeatMode repeatMode = RepeatMode.OFF;

            // Read before the replacement, so the new playlist keeps the old playlist's mode.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist newPlaylist = Radio57128_PlaylistManager.getCurrentPlaylist();
            // A null current playlist from the manager leaves the activity unchanged.
            if ( newPlaylist != null ) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode( repeatMode );
                this.activity.playlist.setPlaylistMode( playlistMode );
                // The service sync runs before the list is redrawn and before the save request
                // goes out.
                this.activity.syncServicePlaylist( this.activity.playlist );
                this.activity.refreshListView( this.activity.getListView() );
                activity.savePlaylist();

                if ( hasValidPlaylist ) {
                    this.activity.audioService.setPlaylist( this.activity.playlist );
                    this.activity.audioService.refreshPlaylist();
                }

                activity.updateNowPlaying();

                // A paused service keeps the seek ticker running after updateNowPlaying.
                if ( ( activity.audioService != null )
                        && ( activity.isPlayingPlaylist() )
                        && ( activity.audioService.getState() == PlayerState.Paused ) ) {
                    activity.pauseSeekUpdates();
                }
            }
        } else if ( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
            // Nothing was loaded, so the playlist is rebuilt from resources; expandPlaylist sends
            // the EXPAND request and shows the spinner.
            activity.expandPlaylist();
        } else if ( "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
            boolean hasAudioService = ( activity.audioService != null );
            boolean hasValidPlaylist = hasAudioService;
            if ( hasAudioService ) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                if ( audioPlaylist != null ) {
                    if ( !audioPlaylist.contentEquals( activity.playlist ) ) {
                        hasValidPlaylist = false;
                    }
                }
            }

            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Radio57128_PlaylistManager.getCurrentPlaylist();
            if ( newPlaylist != null ) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode( repeatMode );
                this.activity.playlist.setPlaylistMode( playlistMode );
                this.activity.syncServicePlaylist( this.activity.playlist );
                this.activity.refreshListView( this.activity.getListView() );

                if ( hasValidPlaylist ) {
                    this.activity.audioService.setPlaylist( this.activity.playlist );
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // The spinner is hidden whether or not the manager had a playlist.
            activity.hideRefreshProgress();
        } else if ( !"com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action )
                && "com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.broadcast.ERROR".equals( action ) ) {
            String statusText = intent.
                    getStringExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS" );
            if ( statusText != null ) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf( statusText );
                switch ( status ) {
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
