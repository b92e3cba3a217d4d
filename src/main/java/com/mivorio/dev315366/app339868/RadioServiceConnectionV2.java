/*
 * Connects the screen to the audio service once it binds. It stores the service, sets
 * serviceBoundFlag, refreshes the now-playing display and may start the time flashing. It then
 * reconciles playlists: it adopts the service's list when that list matches the screen's, or hands
 * the screen's list to the service when the service has none. Finally, if needsRestore is set, it
 * plays the first track.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionV2 implements ServiceConnection {
    final Radio57113 radio;

    RadioServiceConnectionV2(Radio57113 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        this.radio.serviceBoundFlag = true;
        this.radio.updateNowPlaying();
        // startTimeFlashing runs only when a playlist is playing and the service is paused.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio57113.startTimeFlashing(this.radio);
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
                    service.setRepeatMode(Radio57113.defaultRepeatMode());
                    Radio57113.defaultRepeatMode();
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
                service.setRepeatMode(Radio57113.defaultRepeatMode());
            }

            Radio57113.defaultRepeatMode();
            // This check runs whether the lists matched, differed or the service had none;
            // clearNeedsRestore runs only after playFirstTrack returns.
            if (this.radio.needsRestore) {
                Radio57113.playFirstTrack(this.radio);
                Radio57113.clearNeedsRestore(this.radio);
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBoundFlag = false;
    }
}
