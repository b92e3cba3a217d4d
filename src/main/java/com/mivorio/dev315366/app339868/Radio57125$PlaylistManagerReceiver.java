/*
 * Applies the playlist manager's broadcasts to the Radio57125 screen it was built with. A loaded
 * or expanded playlist is read from the manager's static current playlist, given repeat mode OFF
 * and the screen's playlist mode, and made the screen's playlist. It is handed to the audio
 * service when the service holds no playlist or a matching one, and then the list view is
 * refreshed. PLAYLIST_NOT_LOADED falls back to expanding the playlist from resources, which later
 * comes back as PLAYLIST_EXPANDED. An ERROR with status ERROR_EXPANDING only hides the refresh
 * spinner, and PLAYLIST_SAVED changes nothing.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57125$PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * The screen whose fields this receiver reads and replaces; it is set once in the constructor.
     */
    final Radio57125 radio;

    public Radio57125$PlaylistManagerReceiver(Radio57125 owner)
    {
        super();
        radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Playlist playlist;
        String status;
        String s = intent.getAction();
        if ("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // Decided before radio.playlist is replaced: 1 when the service has no playlist, or
            // has one matching the list on screen now. For example, a service playing the old copy
            // of this radio list gives 1, and the new copy is handed to it again at the end.
            int loadingServicePlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist))) ? 1 : 0;
            // Repeat mode is forced to OFF on every load. The playlist mode is carried over from
            // the screen's current list, or else from the service.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = (radio).getPlaylistMode();
            // The manager keeps its loaded list in a static member; when that is null, the whole
            // update below is skipped and the screen keeps its old list.
            playlist = Radio57125_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // A do-while(false) used as a block that break can leave early, so the refresh and
                // save after it run in every case once the playlist is set.
                do
                {
                    // Without a bound service there is nothing to sync, but the list is still
                    // refreshed and saved below.
                    if (radio.audioService == null || radio.playlist == null)
                    {
                        break;
                    }
                    // The service's own list decides whether the new copy may take over: no list
                    // at all, or one that matches, lets the service be given the new list.
                    Playlist servicePlaylist = radio.audioService.getPlaylist();
                    if (servicePlaylist != null)
                    {
                        if (!servicePlaylist.matches(radio.playlist))
                        {
                            if (!servicePlaylist.matches(radio.playlist))
                            {
                                break;
                            }
                            int trackIndex = servicePlaylist.getCurrentIndex();
                            if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), radio.audioService.getCurrentItem()))
                            {
                                AudioItem currentItem = radio.audioService.getCurrentItem();
                                if (currentItem != null)
                                {
                                    trackIndex = radio.playlist.indexOf(currentItem);
                                    if (trackIndex == -1)
                                    {
                                        trackIndex = radio.playlist.indexOf(currentItem.getUri());
                                    }
                                } else
                                {
                                    trackIndex = -1;
                                }
                            }
                            if (radio.playlist.isValidIndex(trackIndex))
                            {
                                radio.playlist.setCurrentIndex(trackIndex);
                            }
                        }
                        // Reached only for a matching service list. Copying the service's player
                        // state into the new list keeps the row indicators in step with what is
                        // actually playing.
                        radio.playlist.setPlayerState(radio.audioService.getState());
                    }
                    // Each place that hands a list to the service calls setPlaylist followed by
                    // refreshPlaylist, as here.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                } while (false);
                // Rebinds the adapter to the new list and scrolls back to the row position stored
                // in preferences.
                radio.refreshList(radio.getListView());
                // Writes the loaded list back to the cache file through the manager. The expanded
                // case skips this here because the expand request already asks the manager to
                // save.
                radio.savePlaylist();
                // Uses the flag taken before the swap, so the service gets the new list even when
                // the block above broke out early.
                if (loadingServicePlaylist != 0)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                // Redraws title, time and buttons, but only when the service is playing this list.
                radio.updateNowPlaying();
                // A paused player gets its time blinking again, since no Paused broadcast arrives
                // for a new playlist.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
                {
                    if (radio.seekTimer != null) radio.seekTimer.start();
                }
            }
        } else
        {
            if ("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            {
                // Nothing cached could be loaded, so the list is rebuilt from resources; the
                // result arrives later as PLAYLIST_EXPANDED.
                radio.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
            {
                // Same hand-over test as for PLAYLIST_LOADED, computed against the list on screen
                // before the swap.
                boolean loadingServicePlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist))) ? true : false;
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = (radio).getPlaylistMode();
                playlist = Radio57125_PlaylistManager.getCurrentPlaylist();
                if (playlist != null)
                {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    do
                    {
                        if (radio.audioService == null || radio.playlist == null)
                        {
                            break;
                        }
                        Playlist servicePlaylist = radio.audioService.getPlaylist();
                        if (servicePlaylist != null)
                        {
                            if (!servicePlaylist.matches(radio.playlist))
                            {
                                if (!servicePlaylist.matches(radio.playlist))
                                {
                                    break;
                                }
                                int trackIndex = servicePlaylist.getCurrentIndex();
                                if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), radio.audioService.getCurrentItem()))
                                {
                                    AudioItem currentItem = radio.audioService.getCurrentItem();
                                    if (currentItem != null)
                                    {
                                        trackIndex = radio.playlist.indexOf(currentItem);
                                        if (trackIndex == -1)
                                        {
                                            trackIndex = radio.playlist.indexOf(currentItem.getUri());
                                        }
                                    } else
                                    {
                                        trackIndex = -1;
                                    }
                                }
                                if (radio.playlist.isValidIndex(trackIndex))
                                {
                                    radio.playlist.setCurrentIndex(trackIndex);
                                }
                            }
                            radio.playlist.setPlayerState(radio.audioService.getState());
                        }
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    } while (false);
                    radio.refreshList(radio.getListView());
                    if (loadingServicePlaylist)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }
                // Hidden even when no playlist came back, so the spinner started by expandPlaylist
                // does not stay on.
                radio.hideRefreshProgress();
                return;
            }
            // Only ERROR broadcasts get here with work to do. PLAYLIST_SAVED and any other action
            // fall through, and nothing happens.
            if (!"com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.ERROR".equals(s))
            {
                status = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // Enum valueOf throws IllegalArgumentException for a status string that names
                    // no PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                        // A failed expansion ends the refresh, so its spinner is removed; every
                        // other error status returns without a change.
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

}
