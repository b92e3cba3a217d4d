/*
 * Connects the activity to the playback service and syncs the two once the service is known. On
 * connect it stores the service, marks it bound and refreshes the playback controls. It then
 * either gives its playlist to the service or adopts the service's matching one. On disconnect it
 * only clears the bound flag.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Radio57120 radio;

    AudioServiceConnection2(Radio57120 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose target is an AudioService, or this cast throws
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getTarget();
        this.radio.bound = true;
        radio.updatePlaybackUi();
        // The progress ticker starts only when the service is paused on this activity's playlist.
        if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused)) {
            this.radio.progressTicker.start();
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own, with the default
            // repeat mode.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio57120.defaultRepeatMode());
            } else {
                // A matching service playlist replaces the activity's reference, so both use one
                // object and the adapter is pointed at it; a non-matching one is left untouched.
                if (this.radio.playlist.matches(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.setRepeatMode(Radio57120.defaultRepeatMode());
                    Radio57120.defaultRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Radio57120.defaultRepeatMode();
            // A pending flag plays track 0 once a service and playlist exist, then is cleared so
            // it fires only once per setting.
            if (this.radio.pendingSync) {
                this.radio.playTrack(0);
                this.radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bound = false;
    }
}
