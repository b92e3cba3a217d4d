/*
 * Receives SetRingtoneService results for the Radio57111 activity it is built with; neither the
 * RINGTONE_SET nor the ERROR action leads to any change in the activity.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57111$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57111 activity;

    public Radio57111$SetRingtoneReceiver(Radio57111 radio57111) {
        this.activity = radio57111;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action);
    }
}
