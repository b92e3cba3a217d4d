/*
 * Broadcast receiver that keeps an activity reference field, and whose onReceive does nothing with
 * any intent it gets.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57128$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio57128 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
