/*
 * Links Radio57122 to an AudioCacheService. On connect it stores the binder's target in
 * cacheService, sets playerBound and requests the cache file named for this activity. On
 * disconnect it clears playerBound and calls clearPendingOperation, and both paths call
 * defaultRepeatMode.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Radio57122 activity;

    CacheServiceConnectionB(final Radio57122 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast requires the binder to be a ServiceBinder whose target is an AudioCacheService;
        // any other binder throws ClassCastException before playerBound is set.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        this.activity.playerBound = true;
        this.activity.cacheService.requestCache("Radio57122_cache.dat");
        Radio57122.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playerBound = false;
        Radio57122.clearPendingOperation(this.activity);
        Radio57122.defaultRepeatMode();
    }
}
