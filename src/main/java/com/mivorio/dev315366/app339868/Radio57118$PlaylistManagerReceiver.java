/*
 * Moves the playlist produced by Radio57118_PlaylistManager into the radio activity. Where the
 * audio service was following the activity's previous list, the new list also goes to the service.
 * LOADED and EXPANDED run the same steps in the same order: decide whether the service should
 * follow, take the manager's current playlist, reset repeat and keep shuffle, adopt it into the
 * service, refresh the list, and hand it over. LOADED also saves the playlist and restarts the
 * paused time flashing. EXPANDED and an expanding error hide the refresh spinner. NOT_LOADED
 * starts an expansion instead, whose later EXPANDED broadcast comes back here.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57118$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set by the constructor. The activity registers this receiver in onStart and unregisters it
     * in onStop.
     */
    final Radio57118 radio;

    public Radio57118$PlaylistManagerReceiver(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        // Stays true only when the service exists and either has no playlist yet or holds one
        // matching the activity's current list. Because && binds tighter than ||, the test reads:
        // no service, or (service playlist present and not matching). It is evaluated against the
        // activity's old playlist, before the loaded one replaces it.
        boolean asPlaylistMatch = true;

        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // see if the audio service should be given the new playlist
            if ((radio.audioService == null) ||
                    (radio.audioService.getPlaylist() != null) &&
                    !radio.audioService.getPlaylist().matches(radio.playlist)) {
                asPlaylistMatch = false;
            }

            // transfer the playlist from the manager to the activity
            RepeatMode playlistRepeatMode = Radio57118.defaultRepeatMode();
            // Repeat goes back to OFF through defaultRepeatMode. Shuffle keeps getShuffleMode's
            // value, which must be read here, before the next lines replace radio.playlist,
            // because getShuffleMode reads that playlist first.
            PlaylistMode playlistPlaylistMode = radio.getShuffleMode();

            // When the manager has no current playlist, the activity's list, the service and the
            // spinner state all stay unchanged.
            Playlist loadedPlaylist = Radio57118_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;

                radio.playlist.setRepeatMode(playlistRepeatMode);
                radio.playlist.setPlaylistMode(playlistPlaylistMode);

                // adoptPlaylist may already give the service the new list, keeping the index of
                // the track the service is playing where it can find it.
                Radio57118.adoptPlaylist(radio, radio.playlist);

                // refreshList swaps the adapter's playlist and restores the saved scroll position.
                Radio57118.refreshListFor(radio, radio.getListView());

                // Saving right after a load writes the list back out, with its repeat reset and
                // the current shuffle mode.
                radio.savePlaylist();

                // The flag can only be true when audioService was non-null, so this dereference is
                // covered by the check above.
                if (asPlaylistMatch) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updateNowPlaying();

                // The refreshed controls would show a steady time. When the service is paused on
                // this playlist, the flashing starts again.
                if ((radio.audioService != null) &&
                        radio.isServicePlaying() &&
                        (radio.audioService.getState() == PlayerState.Paused)) {
                    Radio57118.startTimeFlashing(radio);
                }
            }
        } else if ("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expand the updated list
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // see if the audio service should be given the new playlist
            if ((radio.audioService == null) ||
                    (radio.audioService.getPlaylist() != null) &&
                    !radio.audioService.getPlaylist().matches(radio.playlist)) {
                // Same decision as for LOADED, again made against the playlist the activity held
                // before the expansion.
                asPlaylistMatch = false;
            }

            // transfer the playlist from the manager to the activity
            RepeatMode playlistRepeatMode = Radio57118.defaultRepeatMode();
            // Captured before the replacement below, for the same reason as in the LOADED branch.
            PlaylistMode playlistPlaylistMode = radio.getShuffleMode();

            Playlist loadedPlaylist = Radio57118_PlaylistManager.getCurrentPlaylist();

            // Unlike LOADED, an expansion neither saves nor touches the time flashing here; the
            // expand request itself carries the flag to save after expanding.
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;

                radio.playlist.setRepeatMode(playlistRepeatMode);
                radio.playlist.setPlaylistMode(playlistPlaylistMode);

                Radio57118.adoptPlaylist(radio, radio.playlist);

                Radio57118.refreshListFor(radio, radio.getListView());

                if (asPlaylistMatch) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            // The spinner is hidden whether or not the manager supplied a playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev315366.app339868.Radio57118.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra must be the name of a PlaylistStatus constant, or valueOf throws.
            // Only ERROR_EXPANDING hides the spinner; other statuses are ignored.
            String status = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");

            if (status != null) {
                PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);

                switch (statusEnum) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
