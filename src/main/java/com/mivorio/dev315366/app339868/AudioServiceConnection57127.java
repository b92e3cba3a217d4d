/*
 * Binds a Radio57127 activity to the AudioService. On connect it stores the service, marks it
 * bound, refreshes the playback UI and reconciles the activity's playlist with the service's. On
 * disconnect it only clears the bound flag.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection57127
    implements ServiceConnection
{

    AudioServiceConnection57127(Radio57127 radio57127)
    {
        radio = radio57127;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getTarget();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // The progress ticker is paused only when the service is paused on this activity's
        // playlist.
        if (radio.audioService != null && radio.isPlaybackPlaylist() && radio.audioService.getState() == PlayerState.Paused)
        {
            radio.pauseProgressTicker();
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A matching non-empty service playlist replaces the activity's copy and is pushed
                // into the list adapter. A playlist that does not match is left alone.
                if (radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio57127.defaultRepeatMode());
                    Radio57127.defaultRepeatMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // An empty or missing service playlist is replaced by the activity's.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio57127.defaultRepeatMode());
            }
            Radio57127.defaultRepeatMode();
            // A pending sync starts the first track, index 0. The flag is then cleared so the
            // start happens once.
            if (radio.pendingPlaylistSync)
            {
                radio.playTrack(0);
                radio.pendingPlaylistSync = false;
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio57127 radio;
}
