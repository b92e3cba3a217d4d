/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, with the radio as
 * the toast's context.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class Radio57111ToastError
  implements Runnable
{
  final Radio57111 radio;

  Radio57111ToastError(Radio57111 radio)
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
