/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text, using the
 * radio as context.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class LegacyTrackInfoErrorToast
  implements Runnable
{
  final Radio57116 radio;

  LegacyTrackInfoErrorToast(Radio57116 radio)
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
