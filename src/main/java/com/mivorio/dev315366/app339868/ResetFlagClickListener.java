/*
 * Clears the showingRadioTrackInfo flag of a Radio57123 activity on any dialog button click, since
 * which is not checked.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
   final Radio57123 activity;

   ResetFlagClickListener(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      this.activity.showingRadioTrackInfo = false;
   }
}
