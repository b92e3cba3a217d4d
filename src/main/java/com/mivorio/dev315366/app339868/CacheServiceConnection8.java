/*
 * On connect, stores the cache service, sets audioCacheBound and asks it for the cache file. On
 * disconnect, clears that flag and the track info loader. Both paths end by calling
 * defaultRepeatMode().
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class CacheServiceConnection8
	implements ServiceConnection
{
	final Radio57125 radio;

	CacheServiceConnection8(Radio57125 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		AudioCacheService audiocacheservice = (AudioCacheService)((ServiceBinder)ibinder).getTarget();
		radio.audioCacheService = audiocacheservice;
		radio.audioCacheBound = true;
		radio.audioCacheService.requestCache("Radio57125_cache.dat");
		radio.defaultRepeatMode();
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.audioCacheBound = false;
		// On disconnect the flag drops and the loader is forgotten.
		radio.trackInfoLoader = null;
		radio.defaultRepeatMode();
	}
}
