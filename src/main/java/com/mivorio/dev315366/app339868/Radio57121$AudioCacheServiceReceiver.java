/*
 * Handles a broadcast by reading its activity reference and calling Radio57121.hasAudioCache,
 * which returns the constant false, so no state changes.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57121$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio57121 radio;

   @Override
   public void onReceive(Context context, Intent intent) {
      Radio57121 radio = this.radio;
      Radio57121.hasAudioCache();
   }
}
