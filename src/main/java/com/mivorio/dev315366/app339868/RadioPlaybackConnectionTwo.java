/*
 * Handles playback service binding for Radio57107. On connect it stores the service, updates the
 * now-playing display and starts progressTimer when the service is paused on this screen's
 * playlist. Then it reconciles playlists: an empty service playlist receives the screen's, and a
 * matching one replaces the screen's copy and goes to the list adapter. A set pendingSync then
 * plays track 0. Disconnect only clears serviceConnected.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnectionTwo implements ServiceConnection {

	final Radio57107 radio;
	
	RadioPlaybackConnectionTwo(final Radio57107 radio) {this.radio = radio;}
	
    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getTarget();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        // Starting the timer here lets a paused position show as soon as the service connects.
        if (radio.audioService != null && radio.isServicePlayingThisPlaylist()
                && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressTimer.start();
        }
        // Reconciliation runs only when both the screen's playlist and the service exist.
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled with this screen's, refreshed and
            // given the default repeat mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio57107.defaultRepeatMode());
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio57107.defaultRepeatMode());
                Radio57107.defaultRepeatMode();
                final PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio57107.defaultRepeatMode();
            // Served after the playlist step and cleared so it fires only once.
            if (radio.pendingSync) {
                radio.playTrack(0);
                radio.pendingSync = false;
            }
        }
    }	
    
    @Override
    public final void onServiceDisconnected(final ComponentName component) {
        radio.serviceConnected = false;
    }

}
