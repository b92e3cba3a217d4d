/*
 * Holds a Radio57125 field and extends BroadcastReceiver, but onReceive does nothing with any
 * intent it gets.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57125$AudioCacheServiceReceiver
    extends BroadcastReceiver
{

    Radio57125 radio;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
