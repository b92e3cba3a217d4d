package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives. The activity field is not read here.
 */
public class Radio57109$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57109 activity;

    @Override
    public void onReceive( Context context, Intent intent ) {
        // Cache broadcasts need no handling in this activity.
    }
}
