/*
 * Clears the showingRadioTrackInfo flag of a Radio57123 activity when the dialog this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
   final Radio57123 activity;

   ResetFlagCancelListener(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      this.activity.showingRadioTrackInfo = false;
   }
}
