/*
 * Tracks the connection to the audio cache service. On connect it stores the service from the
 * binder, marks it bound and loads the cache from a fixed file name. On disconnect it clears the
 * bound flag and drops the artwork task reference.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Radio57120 radio;

    CacheServiceConnection5(Radio57120 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getTarget();
        this.radio.cacheBound = true;
        this.radio.cacheService.loadCache("Radio57120_cache.dat");
        Radio57120.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheBound = false;
        this.radio.artworkTask = null;
        Radio57120.defaultRepeatMode();
    }
}
