/*
 * When the audio service binds, keeps it, sets serviceConnected, refreshes the now-playing display
 * and pauses the position ticker if the service is paused on this playlist. It then reconciles
 * playlists: a non-empty service playlist that differs replaces the radio's playlist and the
 * adapter's copy, while an absent or empty one receives the radio's playlist. A pending sync then
 * starts track 0.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection2
  implements ServiceConnection
{
  final Radio57117 radio;

  RadioServiceConnection2(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.audioService = ((AudioService)((ServiceBinder)binder).getTarget());
    radio.serviceConnected = true;
    radio.updateNowPlaying();
    if ((radio.audioService != null) && (radio.isServicePlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
      radio.pausePositionTicker();
    }
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A null or zero-size service playlist goes to the else branch, which pushes the radio's
      // playlist to the service.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (radio.playlist.differsFrom(servicePlaylist))
        {
          radio.playlist = servicePlaylist;
          radio.audioService.refreshPlaylist();
          radio.audioService.setRepeatMode(Radio57117.defaultRepeatMode());
          Radio57117.defaultRepeatMode();
          // The adapter must be a PlaylistAdapter for the cast; a null adapter is skipped.
          PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setRepeatMode(Radio57117.defaultRepeatMode());
      }
      Radio57117.defaultRepeatMode();
      // The flag is cleared after playTrack(0), so a later reconnect does not restart from the
      // first track.
      if (radio.playlistSyncPending)
      {
        radio.playTrack(0);
        radio.playlistSyncPending = false;
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the connected flag is cleared; the audioService reference is kept.
    radio.serviceConnected = false;
  }
}
