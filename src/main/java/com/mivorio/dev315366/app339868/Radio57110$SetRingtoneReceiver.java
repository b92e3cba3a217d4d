/*
 * Receives the ringtone service's success and error broadcasts for the Radio57110 screen, which
 * registers it in onStart; both actions are matched, but neither one changes any state.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57110$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57110 radio;

	public Radio57110$SetRingtoneReceiver(Radio57110 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither outcome needs any handling here.
		if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
		}
	}		
}
