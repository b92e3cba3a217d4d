/*
 * Links Radio57122 to the AudioService. On connect it stores the service, sets serviceBound and
 * calls updateNowPlayingUi, then starts the time flashing when the service is paused on this
 * playlist. It then reconciles playlists: an absent or empty service playlist is replaced by the
 * activity's, a matching one replaces the activity's playlist and the adapter's, and a different
 * non-empty one is left alone. A pending refresh then plays track 0. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionB implements ServiceConnection {
    final Radio57122 activity;

    RadioServiceConnectionB(final Radio57122 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        this.activity.serviceBound = true;
        this.activity.updateNowPlayingUi();
        // Only a Paused state on this same playlist starts the flashing; when playing or stopped,
        // the time view stays as updateNowPlayingUi left it.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
            Radio57122.startTimeFlashing(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setRepeatMode(Radio57122.defaultRepeatMode());
            }
            else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setRepeatMode(Radio57122.defaultRepeatMode());
                Radio57122.defaultRepeatMode();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio57122.defaultRepeatMode();
            // needsListRefresh is acted on only when both a playlist and a service exist;
            // otherwise it stays set until a later connect meets those conditions.
            if (this.activity.needsListRefresh) {
                this.activity.playTrack(0);
                Radio57122.clearRefreshPending(this.activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
