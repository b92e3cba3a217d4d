package com.mivorio.dev315366.app339868;

import android.widget.Toast;

/**
 * Runnable that removes dialog 3 and shows a long toast.
 */
final class TrackErrorToast implements Runnable {
   final Radio57122 activity;

   TrackErrorToast(final Radio57122 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
