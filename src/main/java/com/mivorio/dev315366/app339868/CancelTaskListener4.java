/*
 * On dialog cancel, stops the running trackInfoTask of a Radio57122 activity, clears its
 * track-info task and item, and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
   final Radio57122 activity;

   CancelTaskListener4(final Radio57122 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         Radio57122.clearTrackInfoTask(this.activity);
         Radio57122.clearTrackInfoItem(this.activity);
         // removeDialog discards the kept dialog, so showDialog(3) creates it again next time.
         this.activity.removeDialog(3);
      }

   }
}
