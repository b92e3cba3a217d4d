/*
 * Binds the cache service for Radio57107: on connect it stores the service from the binder, sets
 * serviceBound and requests the screen's own cache file. On disconnect it clears serviceBound and
 * drops playlistTask.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnectionTwo implements ServiceConnection {
	
	final Radio57107 radio;
	
	RadioCacheConnectionTwo(final Radio57107 radio) {this.radio = radio;}
	
	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getTarget();
        radio.serviceBound = true;
        radio.audioCacheService.requestCache("Radio57107_cache.dat");
        Radio57107.defaultRepeatMode();
    }
	
    @Override
    public final void onServiceDisconnected(final ComponentName component) {
        radio.serviceBound = false;
        radio.playlistTask = null;
        Radio57107.defaultRepeatMode();
    }
}
