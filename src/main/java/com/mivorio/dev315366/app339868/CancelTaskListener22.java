/*
 * On dialog cancel, stops the running itemTask of a Radio57123 activity, clears its track-info
 * task and item, and removes dialog 3. With no itemTask, cancelling does nothing.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskListener22 implements DialogInterface.OnCancelListener {
   final Radio57123 activity;

   CancelTaskListener22(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      if(this.activity.itemTask != null) {
         this.activity.itemTask.cancel(true);
         Radio57123.clearTrackInfoTask(this.activity);
         Radio57123.clearTrackInfoItem(this.activity);
         // removeDialog drops the saved dialog, so a later showDialog(3) builds it again.
         this.activity.removeDialog(3);
      }

   }
}
