/*
 * Applies playlist-manager broadcasts to the Radio57116 screen. A loaded or expanded playlist
 * replaces the activity's playlist, is handed to the audio service when the service is playing the
 * same tracks, and refreshes the list; a failed load falls back to expanding the playlist from
 * resources, and an expansion error hides the refresh spinner. The LOADED and EXPANDED branches
 * run the same reconciliation with the service. LOADED also saves the playlist and restarts
 * progressTimer for a paused player, while EXPANDED hides the spinner whether or not a playlist
 * came back. The intent carries no playlist: the receiver reads the manager's static current
 * playlist.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio57116$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service reference and list this receiver updates; it is
     * registered in the activity's onStart and unregistered in onStop.
     */
    final Radio57116 radio;

    public Radio57116$PlaylistManagerReceiver(Radio57116 activity) {
        radio = activity;
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before radio.playlist is replaced, so it compares the service's
            // playlist with the old list, and it is true when the service has no playlist yet. It
            // decides below whether radio.playlist is pushed to the service a second time after
            // the list is refreshed.
            boolean playingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            // Every loaded list is reset to RepeatMode.OFF, whatever repeat mode the list had
            // before.
            RepeatMode repeatMode = RepeatMode.OFF;

            // getPlaylistMode is called before radio.playlist is reassigned, so it returns the
            // previous list's mode (or the service's, or SEQUENTIAL), and that mode carries over
            // to the new list.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio57116_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // updateService stays true when the service has no playlist or holds one with
                // equal content. Otherwise it is true only when the service's playlist matches the
                // loaded one; in that case the loaded list is first pointed at the track the
                // service is playing.
                if (radio.audioService != null && loadedPlaylist != null) {
                    // The service only takes the playlist over when it plays the same tracks.
                    boolean updateService = true;
                    Playlist servicePlaylist = radio.audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        if (!servicePlaylist.contentEquals(radio.playlist)) {
                            updateService = servicePlaylist.matches(loadedPlaylist);
                            if (updateService) {
                                // The service's index is kept if it still points at the item the
                                // service is playing. Otherwise the loaded list is searched by
                                // item and then by URI. Example: service index -1 with the current
                                // track at loaded position 4 gives position 4. A position that
                                // stays -1 fails isValidIndex and leaves the loaded list's index
                                // as it was.
                                int position = servicePlaylist.getCurrentIndex();
                                if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), radio.audioService.getCurrentItem())) {
                                    AudioItem currentTrack = radio.audioService.getCurrentItem();
                                    if (currentTrack != null) {
                                        position = loadedPlaylist.indexOf(currentTrack);
                                        if (position == -1) {
                                            position = loadedPlaylist.indexOf(currentTrack.getUri());
                                        }
                                    }
                                    else {
                                        position = -1;
                                    }
                                }
                                if (loadedPlaylist.isValidIndex(position)) {
                                    loadedPlaylist.setCurrentIndex(position);
                                }
                            }
                        }
                        if (updateService) {
                            // The service's player state is copied into the new list so it reports
                            // the same playing or paused state the old list did.
                            loadedPlaylist.setPlayerState(radio.audioService.getState());
                        }
                    }

                    if (updateService) {
                        // setPlaylist is followed by refreshPlaylist, the same order playTrack and
                        // onClick use when they hand a playlist to the service.
                        radio.audioService.setPlaylist(loadedPlaylist);
                        radio.audioService.refreshPlaylist();
                    }
                }

                ListView listView = radio.getListView();
                // updateList binds the new playlist to the adapter and may start pending playback;
                // savePlaylist then writes the list back through the manager, which also puts it
                // into the manager's static slot.
                radio.updateList(listView);
                radio.savePlaylist();
                // The flag was taken from the old list before it was replaced, so a service that
                // was playing the old list is handed the new one here even when updateService was
                // false.
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updateNowPlaying();
                // updateNowPlaying returns early unless this list is the one playing; for a paused
                // player progressTimer is started, as after a Paused broadcast.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    PlayerState playerState = radio.audioService.getState();
                    if (playerState == PlayerState.Paused) {
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                    }
                }
            }
        }

        else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load rebuilds the list from the track resources: expandPlaylist starts the
            // manager's EXPAND action and shows the refresh spinner, which the EXPANDED and ERROR
            // branches here hide.
            radio.expandPlaylist();
        }

        else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same reconciliation as the LOADED branch: the flag is taken from the old list,
            // the repeat mode is reset to OFF, and the playlist mode carries over from the
            // previous list.
            boolean playingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist p = Radio57116_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                if (radio.audioService != null && p != null) {
                    // The service only takes the playlist over when it plays the same tracks.
                    boolean updateService = true;
                    Playlist servicePlaylist = radio.audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        if (!servicePlaylist.contentEquals(radio.playlist)) {
                            updateService = servicePlaylist.matches(p);
                            if (updateService) {
                                // As when loading, the service's current track is located in the
                                // expanded list by item first and then by URI, and the index is
                                // set only when the position found is valid.
                                int position = servicePlaylist.getCurrentIndex();
                                if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), radio.audioService.getCurrentItem())) {
                                    AudioItem currentTrack = radio.audioService.getCurrentItem();
                                    if (currentTrack != null) {
                                        position = p.indexOf(currentTrack);
                                        if (position == -1) {
                                            position = p.indexOf(currentTrack.getUri());
                                        }
                                    }
                                    else {
                                        position = -1;
                                    }
                                }

                                if (p.isValidIndex(position)) {
                                    p.setCurrentIndex(position);
                                }
                            }
                        }

                        if (updateService) {
                            p.setPlayerState(radio.audioService.getState());
                        }
                    }

                    if (updateService) {
                        radio.audioService.setPlaylist(p);
                        radio.audioService.refreshPlaylist();
                    }
                }

                ListView listView = radio.getListView();
                // Unlike the LOADED branch, nothing is saved here; expandPlaylist sends
                // SAVE_AFTER_EXPANDING with the request to the manager.
                radio.updateList(listView);
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back, so the one started by
            // expandPlaylist does not stay up.
            radio.hideRefreshing();
        }
        else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.ERROR".equals(action)) {
            String s = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
            // A missing status is ignored; an unknown name would make PlaylistStatus.valueOf throw
            // IllegalArgumentException.
            if (s == null) {
                return;
            }
            PlaylistStatus status = PlaylistStatus.valueOf(s);
            // Only ERROR_EXPANDING is acted on, by hiding the spinner; any other status leaves the
            // screen unchanged.
            switch (status) {
                case ERROR_EXPANDING:
                    radio.hideRefreshing();
                    break;
            }
        }
    }
}
