/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity.
 * It tells the two actions apart, but both branches are empty, so neither action changes anything.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57128$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio57128 activity;

    public Radio57128$SetRingtoneReceiver( Radio57128 _activity ) {
        this.activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ( "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals( action ) ) {

        } else if ( "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals( action ) ) {

        }
    }
}
