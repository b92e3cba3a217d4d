/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist into
 * the radio activity and, where needed, into the audio service. A load or an expansion copies the
 * activity's shuffle mode onto the new playlist with repeat off, carries the service's current
 * track over in syncPlaylist, and refreshes the list. A failed load starts an expansion instead,
 * and an expansion or its error ends the refresh spinner. Only a load saves the playlist again.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

  final Radio57120 activity;

  public PlaylistManagerReceiver(Radio57120 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Decided before activity.playlist is replaced: true when the service has no playlist yet or
      // holds one matching the old local playlist, so the service only gets the new one if it was
      // following this screen.
      boolean playlistSynced = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
          || activity.audioService.getPlaylist().matches(activity.playlist));
      // Repeat is reset to OFF on every reload, while the shuffle mode comes from the previous
      // playlist or the service.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist currentPlaylist = Radio57120_PlaylistManager.getCurrentPlaylist();
      // A null current playlist leaves the activity untouched.
      if (currentPlaylist != null) {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        syncPlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        // The loaded playlist is written back through the manager with the modes and current track
        // just applied.
        activity.savePlaylist();
        if (playlistSynced) {
          // Hook up the new playlist to the service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.updatePlaybackUi();
        // Restarts the blink ticker for a service paused on this playlist, matching what the audio
        // receiver does on a Paused broadcast.
        if (activity.audioService != null 
            && activity.isPlayingThisPlaylist() 
            && activity.audioService.getState() == PlayerState.Paused) {
          if (activity.progressTicker != null) {
            activity.progressTicker.start();
          }
        }
      }
    } else if ("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
      activity.expandPlaylist();
    } else if ("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean playlistSynced = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
          || activity.audioService.getPlaylist().matches(activity.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist currentPlaylist = Radio57120_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null) {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        syncPlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        if (playlistSynced) {
          // Hook up the new playlist to the service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }
      // Runs even when no playlist came back, so the spinner ends after every expansion broadcast.
      activity.hideRefreshing();
    } else if ("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.mivorio.dev315366.app339868.Radio57120.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusText = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
      if (statusText != null) {
        // A status name PlaylistStatus lacks makes valueOf throw; only ERROR_EXPANDING is acted
        // on.
        PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        switch (status) {
        case ERROR_EXPANDING:
          activity.hideRefreshing();
          break;
        default:
          break;
        }
      }
    }
  }

  // Carries the service's current track and state over to the given playlist,
  // then hands that playlist to the service.
  private void syncPlaylist(Playlist currentPlaylist) {
    if (activity.audioService != null && currentPlaylist != null) {
      Playlist audioPlaylist = activity.audioService.getPlaylist();                    
      if (audioPlaylist != null) {
        // When the service's playlist already has the same content as the activity's playlist, no
        // index is copied and only the player state is passed on.
        if (!audioPlaylist.contentEquals(activity.playlist)) {
          // A service playlist that does not match the new one is left alone entirely, including
          // the state copy and the hand-over below.
          if (!audioPlaylist.matches(currentPlaylist)) {
            return;
          }
          int currentTrack = audioPlaylist.getCurrentIndex();
          // The service's own index is trusted only if it points at the item the service is
          // playing; otherwise that item is looked up in the new playlist, first as an object and
          // then by URI.
          if (currentTrack == -1 || 
              !AudioItem.isSame(audioPlaylist.getItem(currentTrack), 
                  activity.audioService.getCurrentItem())) {
            AudioItem item = activity.audioService.getCurrentItem();
            if (item != null) {
              currentTrack = currentPlaylist.indexOf(item);
              if (currentTrack == -1) {
                currentTrack = currentPlaylist.indexOf(item.getUri());
              }
            } else {
              currentTrack = -1;
            }
          }
          // An index of -1 or out of range leaves the new playlist's current index unchanged.
          if (currentPlaylist.isValidIndex(currentTrack)) {
            currentPlaylist.setCurrentIndex(currentTrack);
          }
        }
        // The service's current state is copied onto the new playlist.
        currentPlaylist.setPlayerState(activity.audioService.getState());
      }
      activity.audioService.setPlaylist(currentPlaylist);
      activity.audioService.refreshPlaylist();
    }
  }

}
