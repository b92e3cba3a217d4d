package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to the Radio57126 held in radio.
 */
public class Radio57126$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57126 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio57126 activity = radio;
	}
}
