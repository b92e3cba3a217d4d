/*
 * Toggles the visibility of the activity's current-time view on each run. A true pendingRefresh
 * shows the view and a false one hides it; the flag is then flipped, so successive runs alternate
 * between visible and invisible.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
   final Radio57123 activity;

   BlinkRunnable6(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no time view, nothing happens and the flag keeps its value.
      if(this.activity.timeCurrentView != null) {
         if(this.activity.pendingRefresh) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         boolean nextState;
         if(!this.activity.pendingRefresh) {
            nextState = true;
         } else {
            nextState = false;
         }

         this.activity.pendingRefresh = nextState;
      }

   }
}
