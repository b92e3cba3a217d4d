/*
 * Handles playback service binding for Radio57106. On connect it stores the service, refreshes the
 * playback UI and may start the progress ticker. Then it reconciles playlists: an empty service
 * playlist receives the screen's, while a matching one replaces the screen's copy and is given to
 * the list adapter. A set pendingPlaylistSync then plays track 0. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnection implements ServiceConnection {
	
	final Radio57106 radio;
	
	RadioPlaybackConnection(final Radio57106 radio) {this.radio = radio;}
	
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
    	radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // When the service is paused on this screen's playlist, the time starts blinking as soon
        // as it connects.
        if (radio.audioService != null && radio.isPlayingCurrentPlaylist()
    			&& radio.audioService.getState() == PlayerState.Paused) {
    		radio.progressTicker.start();
        }
        // Reconciliation needs both the screen's playlist and the service.
        if (radio.playlist == null || radio.audioService == null)
        	return;
        final Playlist playlist = radio.audioService.getPlaylist();
        // A missing or empty service playlist is filled with this screen's, refreshed and given
        // the default repeat mode.
        if (playlist == null || playlist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            radio.audioService.setRepeatMode(Radio57106.defaultRepeatMode());
        } else if (radio.playlist.matches(playlist)) {
            radio.playlist = playlist;
            radio.audioService.refreshPlaylist();
            radio.audioService.setRepeatMode(Radio57106.defaultRepeatMode());
            Radio57106.defaultRepeatMode();
            final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        Radio57106.defaultRepeatMode();
        // The pending request is served after the playlist step, and cleared so it plays only
        // once.
        if (radio.pendingPlaylistSync) {
            radio.playTrack(0);
            radio.pendingPlaylistSync = false;
        }
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        return;
    }

}
