/*
 * Receiver that holds a Radio57113 screen in activity; onReceive copies that field into a local
 * and acts on no broadcast.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57113$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio57113 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Radio57113 activity = this.activity;
    }
}
