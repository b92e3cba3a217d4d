/*
 * Receives the ringtone service's result broadcasts for the screen that registers it, and tells
 * the success action apart from the error action.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57125$SetRingtoneReceiver extends BroadcastReceiver
{

    /**
     * The screen passed in. onStart creates and registers this receiver, and onStop unregisters
     * it.
     */
    final Radio57125 radio;

    public Radio57125$SetRingtoneReceiver(Radio57125 owner)
    {
        super();
        radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // No feedback is shown for either result
        if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        } else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
