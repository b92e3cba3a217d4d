/*
 * Cancelling the dialog aborts the pending trackInfoTask with interruption, resets the loader,
 * clears the track info fields and removes dialog 3.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class LoadTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio57117 radio;

  LoadTaskCancelListener(Radio57117 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // If no task is pending, cancelling does nothing, and dialog 3 stays.
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      Radio57117.resetTrackInfoLoader(radio);
      Radio57117.clearTrackInfo(radio);
      radio.removeDialog(3);
    }
  }
}
