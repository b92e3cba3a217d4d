/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity;
 * onReceive only compares the action name and changes no state or view.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

  final Radio57120 activity;

  public SetRingtoneReceiver(Radio57120 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action);
    }
  }

}
