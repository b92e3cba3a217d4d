/*
 * On cancel of the dialog, sets the radio's showingTrackInfo flag to false and does nothing else.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class LoadCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio57117 radio;

  LoadCancelListener(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
