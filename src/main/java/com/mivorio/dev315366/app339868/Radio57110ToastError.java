/*
 * Runnable that reports a failed track-info lookup by closing dialog 3 and showing a long toast,
 * using the radio as the toast's context.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class Radio57110ToastError
  implements Runnable
{
  final Radio57110 radio;

  Radio57110ToastError(Radio57110 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    // Dialog 3 is removed before the toast appears.
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
