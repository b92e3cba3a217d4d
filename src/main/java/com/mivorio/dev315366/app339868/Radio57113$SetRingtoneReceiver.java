/*
 * Receives the set-ringtone service's result broadcasts for one Radio57113 screen; onReceive reads
 * each intent's action and compares it with the RINGTONE_SET and ERROR action names.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions, and unregistered
 * in onStop.
 */
public class Radio57113$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The screen passed in when the receiver is constructed.
     */
    final Radio57113 activity;
    
    public Radio57113$SetRingtoneReceiver(final Radio57113 radio57113) {
        this.activity = radio57113;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The comparisons are written from the literal side, so a null action does not throw.
        final String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action);
        }
    }
}
