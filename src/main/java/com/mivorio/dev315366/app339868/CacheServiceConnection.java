/*
 * Service callback that stores the bound cache service on radio, sets shouldAutoPlay, and asks the
 * service to load Radio57108_cache.dat. Disconnecting only clears shouldAutoPlay. Both callbacks
 * call Radio57108.defaultRepeatMode and discard its result.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio57108 radio;

    CacheServiceConnection(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder) service).getTarget();
        radio.shouldAutoPlay = true;
        radio.audioCacheService.requestCache("Radio57108_cache.dat");
        Radio57108.defaultRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.shouldAutoPlay = false;
        Radio57108.defaultRepeatMode();
    }
}
