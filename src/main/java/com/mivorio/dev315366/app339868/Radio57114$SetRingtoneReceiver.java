/*
 * A broadcast receiver bound to the Radio57114 screen given at construction; the screen registers
 * it in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and unregisters it in
 * onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57114$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57114 activity;

	public Radio57114$SetRingtoneReceiver(Radio57114 audioActivity) {
		super();

		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
