/*
 * Binding callback that hands the audio cache service to a Radio57109 and tracks whether it is
 * reachable. On connect it stores the service, sets audioCacheEnabled and requests the activity's
 * named cache file. On disconnect it clears the flag and the expand task.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
	final Radio57109 radio;
	
	CacheConnection(Radio57109 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder whose target is an AudioCacheService, or these casts
		// throw ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
		radio.audioCacheEnabled = true;
		// Runs after the field is set, so the service reference is non-null for this call.
		radio.audioCacheService.requestCache("Radio57109_cache.dat");
		Radio57109.defaultRepeatMode();
	}

	public void onServiceDisconnected(ComponentName className) {
		radio.audioCacheEnabled = false;
		Radio57109.clearExpandTask(radio);
		Radio57109.defaultRepeatMode();
	}
}
