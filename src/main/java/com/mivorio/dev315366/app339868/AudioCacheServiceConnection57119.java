package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the bound audio cache service to the Radio57119 screen and loads the screen's cache file.
 */
final class AudioCacheServiceConnection57119 implements ServiceConnection {
    final Radio57119 radio;

    AudioCacheServiceConnection57119(Radio57119 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getTarget();
        this.radio.cacheReady = true;
        // The cache file name is fixed per screen class. It is loaded right after every bind.
        this.radio.audioCacheService.loadCache("Radio57119_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, the flag and the pending playlist task are both cleared.
        this.radio.cacheReady = false;
        this.radio.playlistTask = null;
    }
}
