/*
 * Binds the cache service to the radio. On connect it unwraps the service from the binder, marks
 * it ready and loads the cache file; on disconnect it clears the ready flag and the pending load
 * task.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57111CacheConnection
  implements ServiceConnection
{
  final Radio57111 radio;

  Radio57111CacheConnection(Radio57111 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getTarget());
    this.radio.serviceReady = true;
    this.radio.audioCacheService.loadCache("Radio57111_cache.dat");
    // The returned repeat mode is not used.
    Radio57111.defaultRepeatMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceReady = false;
    this.radio.pendingLoadTask = null;
    Radio57111.defaultRepeatMode();
  }
}
