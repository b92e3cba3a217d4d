/*
 * Receives SetRingtoneService result broadcasts for the Radio57126 activity passed to its
 * constructor, and tells RINGTONE_SET from ERROR by the intent action.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results. The activity unregisters it in onStop.
 */
public class Radio57126$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57126 radio;

	public Radio57126$SetRingtoneReceiver(Radio57126 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is the receiver of equals, so an intent with a null action matches neither
		// branch.
		if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
