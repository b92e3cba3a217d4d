package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keep the cache service reference, and request the cache once connected.
 */
final class CacheServiceConnection3 
	implements ServiceConnection {
	
	private final Radio57114 radio;
	
	CacheServiceConnection3(final Radio57114 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName compName, final IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getTarget();
        this.radio.serviceBound = true;
        // The cache is requested from this file each time the connection is made.
        this.radio.audioCacheService.requestCache("Radio57114_cache.dat"); //$NON-NLS-1$
        Radio57114.defaultRepeatMode();
    }
    
	@Override
	public final void onServiceDisconnected(final ComponentName compName) {
        // Dropping the flag and the artwork task is all that happens; audioCacheService
        // keeps its old reference.
        this.radio.serviceBound = false;
        this.radio.artworkTask = null;
        Radio57114.defaultRepeatMode();
    }
}
