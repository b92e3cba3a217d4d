/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio57106 activity;
 * both branches are empty, so receiving either has no visible effect. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57106$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57106 activity;

    public Radio57106$SetRingtoneReceiver(Radio57106 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
