/*
 * Receives the SetRingtoneService result broadcasts for one Radio57122 screen. The screen
 * registers it in onStart for the RINGTONE_SET and ERROR actions and unregisters it in onStop, so
 * it hears results only while the screen is started.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the {@link SetRingtoneService} service.
 */
public class Radio57122$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio57122 radio;

	public Radio57122$SetRingtoneReceiver(Radio57122 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action);
		}
	}
}
