/*
 * When the screen binds AudioService, stores the service taken from the binder, marks it bound,
 * refreshes the now-playing display, and starts the time flashing if the service is paused on this
 * screen's playlist. It then reconciles the playlists: an empty service playlist takes the
 * screen's, a matching one replaces the screen's copy, and a differing one leaves both untouched.
 * A pending first-track request is served only after that, so the service already holds the
 * playlist.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the bound audio service to the Radio57118 screen and reconciles the playlists.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Radio57118 radio;

    AudioServiceConnection(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be the app's ServiceBinder; any other binder type fails this cast.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getTarget();
        this.radio.serviceBound = true;
        radio.updateNowPlaying();
        // A service paused on this screen's playlist makes the elapsed time flash.
        if ((this.radio.audioService != null) && (this.radio.isServicePlaying())
                && (this.radio.audioService.getState() == PlayerState.Paused)) {
            Radio57118.startTimeFlashing(this.radio);
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty; the service then gets the
            // screen's playlist with the default repeat mode.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio57118.defaultRepeatMode());
            } else if (this.radio.playlist.matches(playlist)) {
                // Adopting the service's instance makes screen, service and adapter hold the same
                // object.
                this.radio.playlist = playlist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio57118.defaultRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // A pending request to start the first track is served once.
            if (this.radio.refreshPending) {
                // Runs only inside the playlist check, so with no screen playlist the flag stays
                // set until a later connection.
                Radio57118.playFirstTrack(this.radio);
                Radio57118.clearRefreshPending(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag drops; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
