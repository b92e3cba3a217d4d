/*
 * Broadcast receiver with a field for the radio activity; its onReceive ignores every broadcast it
 * is given.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

  Radio57120 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    // No cache broadcasts are handled.
  }

}
