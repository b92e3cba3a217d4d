/*
 * Links Radio57121 to an AudioCacheService. On connect it stores the binder's target in
 * audioCacheService, sets pendingFlag and requests the cache file named for this activity. On
 * disconnect it clears pendingFlag and calls clearTrackLoader, and both paths call
 * defaultRepeatMode.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Radio57121 activity;

    CacheServiceConnection6(final Radio57121 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast requires the binder to be a ServiceBinder whose target is an AudioCacheService;
        // any other binder throws ClassCastException before pendingFlag is set.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        this.activity.pendingFlag = true;
        this.activity.audioCacheService.requestCache("Radio57121_cache.dat");
        Radio57121.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.pendingFlag = false;
        Radio57121.clearTrackLoader(this.activity);
        Radio57121.defaultRepeatMode();
    }
}
