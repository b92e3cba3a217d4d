/*
 * Clears the radio's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class Radio57110ResetOnClick
  implements DialogInterface.OnClickListener
{
  final Radio57110 radio;

  Radio57110ResetOnClick(Radio57110 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
