/*
 * Connects the Radio57116 screen to AudioService: on connect it keeps the service, refreshes the
 * now-playing view and brings the screen's and the service's playlists into line; on disconnect
 * only the bound flag is cleared.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio57116's connection to AudioService, written after Radio57117's RadioServiceConnection2.
 */
final class PlaybackConnection2
  implements ServiceConnection
{
  final Radio57116 radio;

  PlaybackConnection2(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder whose target is the AudioService; any other binder throws
    // ClassCastException here.
    radio.audioService = ((AudioService)((ServiceBinder)binder).getTarget());
    radio.bound = true;
    radio.updateNowPlaying();
    // A service paused on this playlist gets the blinking time text back.
    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
      radio.progressTimer.start();
    }
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that differs from the screen's wins: the screen and its
        // list adapter take it over.
        if (radio.playlist.differsFrom(servicePlaylist))
        {
          radio.playlist = servicePlaylist;
          radio.audioService.refreshPlaylist();
          radio.audioService.setRepeatMode(RepeatMode.OFF);
          PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        // A null or empty service playlist is given the screen's own instead; both branches turn
        // repeat off.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      // A playlist that arrived before the service connected starts track 0 once, here.
      if (radio.playlistPending)
      {
        radio.playTrack(0);
        radio.playlistPending = false;
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.bound = false;
  }
}
