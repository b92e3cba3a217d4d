/*
 * Connects a Radio57124 activity to its AudioCacheService. On connect it stores the service, sets
 * pendingCache and asks the service for the cache file named Radio57124_cache.dat.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
   final Radio57124 activity;

   CacheServiceConnection22(final Radio57124 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder binder) {
      // Throws ClassCastException unless the binder is a ServiceBinder targeting an
      // AudioCacheService.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
      this.activity.pendingCache = true;
      // The field and flag are set before requestCache runs.
      this.activity.audioCacheService.requestCache("Radio57124_cache.dat");
      Radio57124.defaultRepeatMode();
   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      // Clears pendingCache and the playlist task; the audioCacheService field is kept.
      this.activity.pendingCache = false;
      this.activity.playlistTask = null;
      Radio57124.defaultRepeatMode();
   }
}
