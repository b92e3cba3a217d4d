/*
 * Receives the ringtone service's completion and error broadcasts while the activity is started,
 * and holds a reference to that activity without changing anything in it.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57109$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57109 activity;

    public Radio57109$SetRingtoneReceiver( Radio57109 value ) {
        activity = value;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals( action )) {
            "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals( action );
        }
    }
}
