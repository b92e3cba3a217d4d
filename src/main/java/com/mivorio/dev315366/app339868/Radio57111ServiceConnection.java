/*
 * Attaches the playback service to the radio and reconciles their playlists. On connect it stores
 * the service, sets serviceBound and refreshes the playback UI; it pauses the progress timer if a
 * playlist is playing and the service state is Paused. When the radio has a playlist, it adopts
 * the service's matching playlist or gives its own to an empty service, then starts track 0 if
 * needsPlaylistRefresh is set. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57111ServiceConnection
  implements ServiceConnection
{
  final Radio57111 radio;

  Radio57111ServiceConnection(Radio57111 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getTarget());
    this.radio.serviceBound = true;
    this.radio.updatePlaybackUi();
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.pauseProgressTimer();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that does not match is left in place, and the radio keeps
        // its own.
        if (this.radio.playlist.matches(servicePlaylist))
        {
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setRepeatMode(Radio57111.defaultRepeatMode());
          // Here and below, the returned repeat mode is discarded.
          Radio57111.defaultRepeatMode();
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setRepeatMode(Radio57111.defaultRepeatMode());
      }
      Radio57111.defaultRepeatMode();
      if (this.radio.needsPlaylistRefresh)
      {
        this.radio.playTrack(0);
        this.radio.needsPlaylistRefresh = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound = false;
  }
}
