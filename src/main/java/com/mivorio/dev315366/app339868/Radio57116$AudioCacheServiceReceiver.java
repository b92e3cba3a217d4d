package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts and takes no action on them.
 */
public class Radio57116$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57116 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57116 radio = this.radio;
        // Cache broadcasts need no handling in this list.
    }
}
