/*
 * Broadcast receiver that keeps a reference to the radio activity; its onReceive copies that
 * reference into a local and changes nothing else.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57118$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57118 radio;

    @Override
    public void onReceive(Context context,
                          Intent intent)
    {
        Radio57118 radio = this.radio;
    }
}
