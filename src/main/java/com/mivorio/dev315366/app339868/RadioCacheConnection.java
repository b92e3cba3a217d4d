/*
 * Binds the cache service for Radio57106: on connect it stores the service taken from the binder,
 * sets serviceStarted and requests the screen's cache file. On disconnect it clears serviceStarted
 * and drops the playlist loader.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {

	final Radio57106 radio;

	RadioCacheConnection(final Radio57106 radio) {this.radio = radio;}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
		radio.serviceStarted = true;
		radio.cacheService.requestCache("Radio57106_cache.dat");
		Radio57106.defaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceStarted = false;
		radio.playlistLoader = null;
		Radio57106.defaultRepeatMode();
	}
}
