/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio57116 screen,
 * which registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57116$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver is bound to, set by the constructor.
     */
    final Radio57116 radio;

    public Radio57116$SetRingtoneReceiver(Radio57116 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two actions are told apart by name; anything else falls through.
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
