/*
 * Sets the radio's showingTrackInfo flag to false on a dialog click, whichever button was pressed.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class Radio57111ResetOnClick
  implements DialogInterface.OnClickListener
{
  final Radio57111 radio;

  Radio57111ResetOnClick(Radio57111 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
