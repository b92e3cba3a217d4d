/*
 * Reports a failed track-info request in a Radio57123 activity, using the unable_to_get_track_info
 * string as the toast text.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast.
 */
final class TrackErrorRunnable implements Runnable {
   final Radio57123 activity;

   TrackErrorRunnable(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Toast.makeText needs a thread with a Looper, so this is run on the main thread or another
      // looper thread.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
