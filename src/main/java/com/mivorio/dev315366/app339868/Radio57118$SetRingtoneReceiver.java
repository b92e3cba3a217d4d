/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop. onReceive compares the action with both
 * names and makes no change to the activity in either case.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57118$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set by the constructor. The onReceive below does not read it.
     */
    final Radio57118 radio;

    public Radio57118$SetRingtoneReceiver(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action);
        }
    }
}
