/*
 * Keeps the screen's handle on the cache service. On connect it stores the service, sets
 * serviceBound and loads the screen's own cache file. On disconnect it clears serviceBound and
 * drops loadTask.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio57112 radio;

    CacheServiceConnection2(Radio57112 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose target is an AudioCacheService, or one of these
        // casts throws a ClassCastException.
        this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        this.radio.serviceBound = true;
        this.radio.cacheService.loadCache("Radio57112_cache.dat");
        Radio57112.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
        // The flag clears before the loader is dropped; cacheService itself keeps its reference.
        this.radio.loadTask = null;
        Radio57112.defaultRepeatMode();
    }
}
