/*
 * Binds the activity to the audio service and brings the two playlists into line when the
 * connection comes up. If the service has no playlist, it takes the activity's. If the two match,
 * the activity takes the service's instance. A pending request to start track 0 is honoured last.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5
    implements ServiceConnection
{

    final Radio57128 radio;

    AudioServiceConnection5(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        boolean syncPending;
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        radio.serviceConnected = true;
        Radio57128 host = radio;
        radio.updateNowPlaying();
        // If the service is already paused on this playlist, seek updates stay paused rather than
        // ticking.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.pauseSeekUpdates();
        // Nothing below runs unless both the activity's playlist and the service are present.
        if(radio.playlist == null || radio.audioService == null)
            return;
        Playlist playlist = radio.audioService.getPlaylist();
        // A service with no playlist, or an empty one, receives the activity's playlist.
        if(playlist == null || playlist.size() == 0)
        {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            AudioService service = radio.audioService;
            Radio57128 restoredHost = radio;
            service.setRepeatMode(Radio57128.defaultRepeatMode());
        } else
        if(radio.playlist.matches(playlist))
        {
            radio.playlist = playlist;
            radio.audioService.refreshPlaylist();
            AudioService service = radio.audioService;
            Radio57128 replacedHost = radio;
            service.setRepeatMode(Radio57128.defaultRepeatMode());
            Radio57128 refreshedHost = radio;
            Radio57128.defaultRepeatMode();
            PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
            if(playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
        Radio57128 updatedHost = radio;
        Radio57128.defaultRepeatMode();
        syncPending = radio.pendingSync;
        // When pendingSync is set, track 0 plays and the flag clears only after the playlist has
        // been settled above.
        if(syncPending)
        {
            radio.playTrackAt(0);
            radio.pendingSync = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; the audioService reference is left as it was.
        radio.serviceConnected = false;
    }
}
