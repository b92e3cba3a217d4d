/*
 * Any button click on the dialog, whatever its which value, only resets the radio's
 * showingTrackInfo flag to false.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class LoadDismissClickListener
  implements DialogInterface.OnClickListener
{
  final Radio57117 radio;

  LoadDismissClickListener(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
