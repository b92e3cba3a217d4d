/*
 * Tracks the Radio57127 activity's binding to the AudioCacheService. Connecting stores the service
 * and marks it bound; disconnecting clears the flag and drops the artwork task.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection57127
    implements ServiceConnection
{

    CacheServiceConnection57127(Radio57127 radio57127)
    {
        radio = radio57127;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getTarget();
        radio.audioCacheBound = true;
        // Right after binding, the cache is requested under Radio57127_cache.dat.
        radio.cacheService.requestCache("Radio57127_cache.dat");
        Radio57127.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheBound = false;
        // The activity's reference to the artwork task is nulled here.
        radio.artworkTask = null;
        Radio57127.defaultRepeatMode();
    }

    final Radio57127 radio;
}
