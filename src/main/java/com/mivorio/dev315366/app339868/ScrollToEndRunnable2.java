/*
 * Scrolls the given ScrollView to x 0 and the Radio57123 activity's trackInfoScrollY.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
   final Radio57123 activity;
   final ScrollView scrollView;

   ScrollToEndRunnable2(final Radio57123 activity, final ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      // The offset is read at run time, so a value stored after posting still applies.
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
