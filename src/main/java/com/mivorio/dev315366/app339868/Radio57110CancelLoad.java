/*
 * Cancel listener for dialog 3: only when a track-info task is pending, it interrupts that task,
 * clears the task reference and stored info, and removes the dialog.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class Radio57110CancelLoad
  implements DialogInterface.OnCancelListener
{
  final Radio57110 radio;

  Radio57110CancelLoad(Radio57110 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      Radio57110.clearTrackInfoTask(this.radio);
      Radio57110.clearTrackInfo(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
