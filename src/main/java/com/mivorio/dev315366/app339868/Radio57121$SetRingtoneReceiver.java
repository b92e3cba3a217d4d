/*
 * Receives the two SetRingtoneService result broadcasts that Radio57121 registers it for in
 * onStart, takes no action for either, and keeps the activity it was built with in a field.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for listening to state change events from the
 * SetRingtoneService
 */
public class Radio57121$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio57121 radio;

   public Radio57121$SetRingtoneReceiver(Radio57121 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action) || "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
         // nothing to do
      }
   }
}
