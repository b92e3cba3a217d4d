/*
 * Accepts broadcasts and discards each one, since onReceive has an empty body, so no intent
 * changes the radio screen.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the {@link AudioCacheService} service.
 */
public class Radio57122$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio57122 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
