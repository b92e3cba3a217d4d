/*
 * Listens for the ringtone service's success and error broadcasts while Radio57107 is started;
 * both actions are accepted and ignored, so a finished or failed sound change shows nothing here.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57107$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57107 activity;
	
	public Radio57107$SetRingtoneReceiver( Radio57107 activity ) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			// Do nothing
			
		} else if ( "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals( action ) ) {
			// Errors are ignored
		}
	}
	
}
