/*
 * Broadcast receiver holding a Radio57111 activity; onReceive reads that field and changes
 * nothing.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57111$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57111 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57111 radio = this.activity;
    }
}
