/*
 * Links a Radio57124 activity to its AudioService. On connect it stores the service, marks it
 * bound, refreshes the now-playing display, and starts positionUpdater when the service is paused
 * on this playlist. It then reconciles the two playlists. If the service holds a non-empty
 * playlist that matches, the activity takes the service's playlist and hands it to its
 * PlaylistAdapter. If the service holds none or an empty one, the activity's playlist is pushed to
 * the service. Disconnection only clears isServiceBound.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {
   final Radio57124 activity;

   AudioServiceConnection22(final Radio57124 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder binder) {
      // The binder must be a ServiceBinder whose target is an AudioService, or these casts throw
      // ClassCastException.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getTarget();
      this.activity.isServiceBound = true;
      // Runs only after audioService and isServiceBound are set, so both already hold their
      // connected values.
      this.activity.updateNowPlaying();
      // The time starts blinking only when the service is paused while playing this playlist.
      if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
         this.activity.positionUpdater.start();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist that does not match is left alone on both sides, and no
            // repeat mode is set.
            if(this.activity.playlist.matches(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.refreshPlaylist();
               this.activity.audioService.setRepeatMode(Radio57124.defaultRepeatMode());
               Radio57124.defaultRepeatMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // Reached when getPlaylist returns null or a playlist of size 0; the service then
            // takes the activity's list.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refreshPlaylist();
            this.activity.audioService.setRepeatMode(Radio57124.defaultRepeatMode());
         }

         Radio57124.defaultRepeatMode();
         // With needsSync set, track 0 starts once connected and the flag is cleared.
         if(this.activity.needsSync) {
            this.activity.playTrack(0);
            this.activity.needsSync = false;
            return;
         }
      }

   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      // The audioService field still refers to the service after this.
      this.activity.isServiceBound = false;
   }
}
