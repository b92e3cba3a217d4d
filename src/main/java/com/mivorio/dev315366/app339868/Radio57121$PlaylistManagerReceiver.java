/*
 * Applies playlist manager results to Radio57121. LOADED and EXPANDED both take the manager's
 * current playlist, apply the default repeat mode and the activity's playlist mode, hand the list
 * to the audio service and rebuild the list view. LOADED also saves the list and refreshes the
 * playback controls, while EXPANDED clears the refresh spinner. NOT_LOADED falls back to expanding
 * the playlist from the bundled resources. An ERROR whose status is ERROR_EXPANDING clears the
 * spinner.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for listening to state change events from
 * Radio57121_PlaylistManager
 */
public class Radio57121$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio57121 radio;

   public Radio57121$PlaylistManagerReceiver(Radio57121 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before radio.playlist is replaced: true when the service has no playlist or
         // one matching the old list, and only then is the new list forced onto the service below.
         boolean startNowIfPlaying = this.radio.audioService != null
               && (this.radio.audioService.getPlaylist() == null || this.radio.audioService
                     .getPlaylist().matches(this.radio.playlist));
         RepeatMode repeatMode = Radio57121.defaultRepeatMode();
         // Read before the swap, so the mode comes from the previous playlist, else from the
         // service, else SEQUENTIAL.
         PlaylistMode playlistMode = this.radio.getPlaylistMode();
         // A null result leaves the playlist, the list view and the service untouched.
         Playlist newPlaylist = Radio57121_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            this.radio.playlist = newPlaylist;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            // syncServicePlaylist keeps the service's current track selected, but it can return
            // early when the service holds an unrelated list; the startNowIfPlaying branch then
            // sets the list anyway.
            Radio57121.syncServicePlaylist(this.radio, this.radio.playlist);
            Radio57121.showPlaylist(this.radio, this.radio.getListView());
            // Writes the freshly loaded list back through the manager's SAVE action.
            this.radio.savePlaylist();
            if (startNowIfPlaying) {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.refreshPlaylist();
            }
            Radio57121.hasSeekBar();
            Radio57121.hasTimeDisplay();
            this.radio.refreshPlaybackUi();
            // Restarts the pause ticker when the service was left paused on this playlist.
            if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()
                  && this.radio.audioService.getState() == PlayerState.Paused) {
               Radio57121.startBlinking(this.radio);
            }
            Radio57121.hasAudioCache();
         }
      } else if ("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Try to expand the current playlist
         this.radio.expandPlaylist();
      } else if ("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean startNowIfPlaying = this.radio.audioService != null
               && (this.radio.audioService.getPlaylist() == null || this.radio.audioService
                     .getPlaylist().matches(this.radio.playlist));
         RepeatMode repeatMode = Radio57121.defaultRepeatMode();
         PlaylistMode playlistMode = this.radio.getPlaylistMode();
         Playlist newPlaylist = Radio57121_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            this.radio.playlist = newPlaylist;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            Radio57121.syncServicePlaylist(this.radio, this.radio.playlist);
            Radio57121.showPlaylist(this.radio, this.radio.getListView());
            if (startNowIfPlaying) {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.refreshPlaylist();
            }
            Radio57121.hasAudioCache();
         }
         // Runs even when no playlist came back, so the spinner started by expandPlaylist stops on
         // every PLAYLIST_EXPANDED.
         this.radio.hideRefreshProgress();
      } else if ("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // do nothing
      } else if ("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusString = intent
               .getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
         if (statusString != null) {
            // valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect here;
            // any other failure leaves the spinner showing.
            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            switch (status) {
               case ERROR_EXPANDING:
                  this.radio.hideRefreshProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
