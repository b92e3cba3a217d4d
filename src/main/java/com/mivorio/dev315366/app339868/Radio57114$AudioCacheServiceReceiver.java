/*
 * A broadcast receiver type that carries a field for the Radio57114 screen and is built with no
 * arguments.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57114$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57114 activity;
    
	public Radio57114$AudioCacheServiceReceiver() {
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
