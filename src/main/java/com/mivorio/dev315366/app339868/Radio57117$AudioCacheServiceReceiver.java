package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcasts are accepted but change nothing here.
 */
public class Radio57117$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio57117 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling in this activity.
	}
}
