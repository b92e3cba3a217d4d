/*
 * Listens for the ringtone service's success and error broadcasts for the activity; both actions
 * are matched and neither changes any activity state.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives status notifications from the ringtone setting service.
 */
public class Radio57117$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio57117 activity;
	
	public Radio57117$SetRingtoneReceiver(Radio57117 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
