/*
 * Keeps the screen's handle on the cache service. On connect it stores the service, sets
 * serviceBound and loads the cache file named for this screen. On disconnect it clears
 * serviceBound and calls clearLoadTask.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {
    final Radio57113 radio;

    CacheServiceConnectionV2(Radio57113 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder makes
        // these casts throw a ClassCastException.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        this.radio.serviceBound = true;
        this.radio.audioCacheService.loadCache("Radio57113_cache.dat");
        Radio57113.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
        // The flag clears before clearLoadTask runs; audioCacheService itself keeps its reference.
        Radio57113.clearLoadTask(this.radio);
        Radio57113.defaultRepeatMode();
    }
}
