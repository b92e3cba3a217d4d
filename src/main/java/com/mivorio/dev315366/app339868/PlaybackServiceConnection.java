/*
 * Service callback that, on binding, records the audio service, refreshes the now-playing display,
 * starts controlsAnimator when the service is paused on this playlist, and matches up the
 * activity's and the service's playlists. A non-empty matching service playlist replaces
 * radio.playlist; an empty or missing one is replaced by radio.playlist; a non-matching one is
 * left alone. A pending first play then starts track 0.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio57108 radio;

    PlaybackServiceConnection(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService)((ServiceBinder) service).getTarget();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            // The time starts blinking only when the service is paused on this same playlist.
            if (radio.isPlayingThisPlaylist()) {
                PlayerState state = radio.audioService.getState();
                if (state == PlayerState.Paused) {
                    radio.controlsAnimator.start();
                }
            }
            if (radio.playlist != null) {
                if (radio.audioService != null) {
                    Playlist currentPlaylist = radio.audioService.getPlaylist();
                    if (currentPlaylist != null && currentPlaylist.size() != 0) {
                        if (radio.playlist.matches(currentPlaylist)) {
                            // The service's own instance is adopted, so the activity and the
                            // adapter work on the same object the service plays.
                            radio.playlist = currentPlaylist;
                            radio.audioService.refreshPlaylist();
                            radio.audioService.setRepeatMode(Radio57108.defaultRepeatMode());
                            Radio57108.defaultRepeatMode();
                            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(currentPlaylist);
                            }
                        }
                    } else {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setRepeatMode(Radio57108.defaultRepeatMode());
                    }
                    Radio57108.defaultRepeatMode();
                    // Runs whether or not the playlists matched; needsInitialSync is cleared so
                    // track 0 is started only once per request.
                    if (radio.needsInitialSync) {
                        radio.playTrack(0);
                        radio.needsInitialSync = false;
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; radio.audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
