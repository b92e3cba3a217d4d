/*
 * Receives audio cache broadcasts and ignores every one, so cache events never change the
 * Radio57107 screen.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57107$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57107 activity;

	@Override
	public void onReceive( Context context, Intent intent ) {
		// Cache broadcasts need no handling here
	}
	
}
