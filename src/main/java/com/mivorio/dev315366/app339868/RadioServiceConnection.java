/*
 * Connects the screen to the audio service once it binds. It stores the service, sets
 * serviceConnected, refreshes the now-playing display and may call startTicker. It then reconciles
 * playlists: it adopts the service's list when that list matches the screen's, or hands the
 * screen's list to the service when the service has none. Finally, if a sync was pending, it plays
 * track 0.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
    final Radio57112 radio;

    RadioServiceConnection(Radio57112 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlaying();
        // The time starts blinking only when this playlist is on the service and it is paused.
        if (this.radio.audioService != null && this.radio.isServiceOnPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.startTicker();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the service already holds a different non-empty playlist, neither list is
                // replaced.
                if (this.radio.playlist.matches(servicePlaylist)) {
                    // The screen takes the service's own instance, so the screen, the service and
                    // the adapter all refer to one Playlist object.
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refreshPlaylist();
                    AudioService service = this.radio.audioService;
                    service.setRepeatMode(Radio57112.defaultRepeatMode());
                    Radio57112.defaultRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist yet, so hand it ours
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                AudioService service = this.radio.audioService;
                service.setRepeatMode(Radio57112.defaultRepeatMode());
            }

            Radio57112.defaultRepeatMode();
            // This check runs whether the lists matched, differed or the service had none. The
            // flag is cleared only after playTrack(0) returns.
            if (this.radio.pendingPlaylistSync) {
                this.radio.playTrack(0);
                this.radio.pendingPlaylistSync = false;
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceConnected = false;
    }
}
