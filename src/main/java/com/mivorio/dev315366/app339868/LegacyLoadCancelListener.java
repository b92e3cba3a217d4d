/*
 * Cancelling the dialog clears the radio's showingTrackInfo flag, which the track info callbacks
 * set before showing dialog 2.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class LegacyLoadCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio57116 radio;

  LegacyLoadCancelListener(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
