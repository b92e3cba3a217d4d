package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio57115's connection to AudioCacheService, written after Radio57114's
 * CacheServiceConnection3 (the name CacheServiceConnection is Radio57108's). Keeps the cache
 * service reference, and requests the cache once connected.
 */
final class CacheServiceConnection57115 
	implements ServiceConnection {
	
	private final Radio57115 radio;
	
	CacheServiceConnection57115(final Radio57115 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName compName, final IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getTarget();
        this.radio.unusedServiceFlag = true;
        // The cache is requested from this file each time the connection is made.
        this.radio.audioCacheService.requestCache("Radio57115_cache.dat"); //$NON-NLS-1$
    }
    
	@Override
	public final void onServiceDisconnected(final ComponentName compName) {
        // Dropping the flag and the artwork task is all that happens; audioCacheService
        // keeps its old reference.
        this.radio.unusedServiceFlag = false;
        this.radio.currentTask = null;
    }
}
