/*
 * Receives the SetRingtoneService outcome broadcasts, RINGTONE_SET and ERROR, for the activity
 * passed to its constructor; both branches are empty, so neither broadcast changes the activity or
 * shows anything.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57115$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57115 activity;

	public Radio57115$SetRingtoneReceiver(Radio57115 active) {
		activity = active;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
