/*
 * Binding callback that gives Radio57110 the audio cache service and keeps audioCacheEnabled in
 * step with the connection. It requests that activity's own cache file on connect and drops
 * pendingTask on disconnect.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {
	final Radio57110 radio;
	
	CacheConnectionAlt(Radio57110 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// Casting fails with ClassCastException unless the binder is a ServiceBinder targeting an
		// AudioCacheService.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
		radio.audioCacheEnabled = true;
		radio.audioCacheService.requestCache("Radio57110_cache.dat");
		Radio57110.defaultRepeatMode();
	}

	public void onServiceDisconnected(ComponentName className) {
		radio.audioCacheEnabled = false;
		// The field is cleared directly here, with no cancel call on the task it held.
		radio.pendingTask = null;
		Radio57110.defaultRepeatMode();
	}
}
