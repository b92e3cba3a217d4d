/*
 * Clears the radio's showingTrackInfo flag when the dialog this listener is attached to gets
 * cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class Radio57111ResetOnCancel
  implements DialogInterface.OnCancelListener
{
  final Radio57111 radio;

  Radio57111ResetOnCancel(Radio57111 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
