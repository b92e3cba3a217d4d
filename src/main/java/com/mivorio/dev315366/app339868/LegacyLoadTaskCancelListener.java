/*
 * Cancelling the dialog stops a running track info loader: it cancels the task with interruption,
 * resets the loader and track info fields, then removes dialog 3.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class LegacyLoadTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio57116 radio;

  LegacyLoadTaskCancelListener(Radio57116 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no loader, the cancel is ignored and dialog 3 is left alone.
    if (radio.trackInfoLoader != null)
    {
      radio.trackInfoLoader.cancel(true);
      Radio57116.resetTrackInfoLoader(radio);
      Radio57116.clearTrackInfo(radio);
      radio.removeDialog(3);
    }
  }
}
