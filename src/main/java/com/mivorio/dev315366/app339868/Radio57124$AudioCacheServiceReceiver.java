/*
 * A broadcast receiver tied to the radio list screen through the package-visible activity field,
 * which it has no constructor to set.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57124$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio57124 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57124 receiverActivity = activity;
    }
}
