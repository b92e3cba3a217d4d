/*
 * A broadcast receiver for SetRingtoneService results. Radio57124.onStart registers it for the
 * RINGTONE_SET and ERROR actions, and onStop unregisters it. It keeps the screen it was created
 * for.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57124$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio57124 activity;

    public Radio57124$SetRingtoneReceiver(Radio57124 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action);
        }
    }

}
