/*
 * Receiver that holds a Radio57115 reference its onReceive never reads, so every intent delivered
 * to it is ignored.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57115$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57115 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
