/*
 * Broadcast receiver tied to a Radio57127 activity through its radio field, which onReceive copies
 * into a local.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57127$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57127 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio57127 activity = radio;
	}
}
