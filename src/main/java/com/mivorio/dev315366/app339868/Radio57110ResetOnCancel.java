/*
 * Marks the track info as no longer showing by clearing the radio's showingTrackInfo flag when the
 * dialog is cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class Radio57110ResetOnCancel
  implements DialogInterface.OnCancelListener
{
  final Radio57110 radio;

  Radio57110ResetOnCancel(Radio57110 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
