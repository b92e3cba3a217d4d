/*
 * Tracks the Radio57126 activity's binding to the AudioCacheService. Connecting stores the service
 * and marks it bound; disconnecting clears the bound flag and the artwork task.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection57126
    implements ServiceConnection
{

    CacheServiceConnection57126(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getTarget();
        radio.audioCacheBound = true;
        // The cache is requested under the file name Radio57126_cache.dat as soon as the service
        // is bound. The binder cast above throws if the binder is not a ServiceBinder.
        radio.audioCacheService.requestCache("Radio57126_cache.dat");
        Radio57126.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheBound = false;
        // The artwork task is cleared along with the bound flag.
        Radio57126.clearArtworkTask(radio);
        Radio57126.defaultRepeatMode();
    }

    final Radio57126 radio;
}
