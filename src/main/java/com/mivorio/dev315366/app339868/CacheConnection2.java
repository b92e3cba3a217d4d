package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio57116's connection to AudioCacheService, written after Radio57117's
 * CacheServiceConnection4.
 */
final class CacheConnection2
  implements ServiceConnection
{
  final Radio57116 radio;

  CacheConnection2(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  /**
   * Cache data is requested as soon as the service binds, under the file name
   * "Radio57116_cache.dat".
   */
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getTarget());
    radio.connected = true;
    radio.audioCacheService.requestCache("Radio57116_cache.dat");
  }
  
  /**
   * The connected flag drops before the pending background task is released.
   */
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.connected = false;
    radio.backgroundTask = null;
  }
}
