package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Radio57110 never registers this receiver, and onReceive ignores every broadcast.
 */
public class Radio57110$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio57110 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling on the radio screen.
	}		
}
