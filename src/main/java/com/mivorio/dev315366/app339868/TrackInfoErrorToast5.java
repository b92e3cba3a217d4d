/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast, with the radio
 * as context.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class TrackInfoErrorToast5
  implements Runnable
{
  final Radio57117 radio;

  TrackInfoErrorToast5(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
