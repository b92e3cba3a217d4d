/*
 * Receives the ringtone service's success and error broadcasts for the activity. Both actions are
 * recognised, but neither changes anything.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for the ringtone service's notifications
 */
public class Radio57108$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57108 activity;

    public Radio57108$SetRingtoneReceiver(final Radio57108 ringtoneActivity) {
        this.activity = ringtoneActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Actions other than these two are not registered for this receiver and would also pass
        // through with no effect.
        if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Ringtone set successfully
        } else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
