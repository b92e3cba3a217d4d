/*
 * On connect, stores the cache service, marks the player active and asks for the cache file by a
 * fixed name. On disconnect, clears the flag and the list loader.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
    implements ServiceConnection
{

    final Radio57128 radio;

    CacheServiceConnection9(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        radio.playerActive = true;
        // The cache is requested as soon as the service is bound.
        radio.audioCacheService.requestCache("Radio57128_cache.dat");
        Radio57128 host = radio;
        Radio57128.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.playerActive = false;
        // The list loader is dropped together with the flag.
        radio.listLoader = null;
        Radio57128 host = radio;
        Radio57128.defaultRepeatMode();
    }
}
