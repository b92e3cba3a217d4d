/*
 * A click on any button of the dialog, whatever its which value, clears the radio's
 * showingTrackInfo flag and does nothing else.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class LegacyLoadDismissClickListener
  implements DialogInterface.OnClickListener
{
  final Radio57116 radio;

  LegacyLoadDismissClickListener(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
