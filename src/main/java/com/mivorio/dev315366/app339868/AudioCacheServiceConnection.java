package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the bound audio cache service to the Radio57118 screen and loads the screen's cache file.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Radio57118 radio;

    AudioCacheServiceConnection(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getTarget();
        this.radio.cacheBound = true;
        // The cache file name is fixed per screen class. It is loaded right after every bind.
        this.radio.audioCacheService.loadCache("Radio57118_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, the flag and the list scroller are both cleared.
        this.radio.cacheBound = false;
        Radio57118.clearListScroller(this.radio);
    }
}
