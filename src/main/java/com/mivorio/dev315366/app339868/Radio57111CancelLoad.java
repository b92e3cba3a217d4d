/*
 * Cancel listener for dialog 3: if an item task is pending, it is cancelled with interruption,
 * then the task reference and stored info are cleared and the dialog is removed.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class Radio57111CancelLoad
  implements DialogInterface.OnCancelListener
{
  final Radio57111 radio;

  Radio57111CancelLoad(Radio57111 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoItemTask != null)
    {
      this.radio.trackInfoItemTask.cancel(true);
      Radio57111.clearTrackInfoTask(this.radio);
      Radio57111.clearTrackInfo(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
