/*
 * Connects a Radio57123 activity to its AudioCacheService. On connect it keeps the service, sets
 * playerReady and requests the cache file named Radio57123_cache.dat from it.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
   final Radio57123 activity;

   CacheServiceConnection7(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder binder) {
      // The casts require a ServiceBinder whose target is an AudioCacheService, or
      // ClassCastException is thrown.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
      this.activity.playerReady = true;
      // Runs only once audioCacheService and playerReady are in place.
      this.activity.audioCacheService.requestCache("Radio57123_cache.dat");
      Radio57123.defaultRepeatMode();
   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      // Clears playerReady and pendingOperation; the audioCacheService field is kept.
      this.activity.playerReady = false;
      this.activity.pendingOperation = null;
      Radio57123.defaultRepeatMode();
   }
}
