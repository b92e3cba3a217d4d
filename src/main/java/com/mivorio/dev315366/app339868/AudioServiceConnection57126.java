/*
 * Binds a Radio57126 activity to the AudioService. On connect it stores the service, marks it
 * bound, refreshes the playback UI and reconciles the activity's playlist with the one the service
 * holds. On disconnect it only clears the bound flag.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection57126
    implements ServiceConnection
{

    AudioServiceConnection57126(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other IBinder type throws ClassCastException
        // here, before the bound flag is set.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getTarget();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // The time label starts flashing only when the service is paused on this activity's own
        // playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
        {
            Radio57126.startTimeFlashing(radio);
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service's playlist is non-empty and matches the activity's, the activity
            // adopts the service's instance and hands it to the list adapter, so both work on one
            // object. If it does not match, nothing is changed.
            if (playlist != null && playlist.size() != 0)
            {
                if (radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio57126.defaultRepeatMode());
                    Radio57126.defaultRepeatMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // The service has no playlist or an empty one, so it is given the activity's
                // playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio57126.defaultRepeatMode());
            }
            Radio57126.defaultRepeatMode();
            // The pending sync is applied and then cleared, so a later reconnect does not replay
            // it.
            if (radio.pendingPlaylistSync)
            {
                Radio57126.applyPendingSync(radio);
                Radio57126.clearPendingSync(radio);
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is reset; audioService still refers to the last service object.
        radio.serviceBound = false;
    }

    final Radio57126 radio;
}
