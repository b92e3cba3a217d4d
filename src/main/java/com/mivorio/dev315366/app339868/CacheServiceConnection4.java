/*
 * Handles binding to the audio cache service: on connect it keeps the service, sets cacheReady and
 * requests the cache file; on disconnect it clears cacheReady and drops the pending task.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
  implements ServiceConnection
{
  final Radio57117 radio;

  CacheServiceConnection4(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder whose target is an AudioCacheService; any other binder
    // makes one of the casts throw ClassCastException.
    radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getTarget());
    radio.cacheReady = true;
    radio.audioCacheService.requestCache("Radio57117_cache.dat");
    Radio57117.defaultRepeatMode();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.cacheReady = false;
    radio.pendingTask = null;
    Radio57117.defaultRepeatMode();
  }
}
