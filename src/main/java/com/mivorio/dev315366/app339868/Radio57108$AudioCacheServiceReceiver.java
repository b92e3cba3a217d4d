/*
 * Broadcast receiver that keeps a reference to the player activity, but its receive callback takes
 * no action for any intent it gets.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for audio cache notifications
 */
public class Radio57108$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57108 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}
