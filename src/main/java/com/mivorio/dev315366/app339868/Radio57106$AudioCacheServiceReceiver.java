/*
 * Broadcast receiver that holds a Radio57106 reference; onReceive copies that reference into a
 * local and does nothing else.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57106$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57106 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57106 activity = this.activity;
    }
}
