/*
 * Updates the elapsed-time display of a Radio57123 activity from the AudioService position. While
 * the service is playing, it reposts positionUpdater one second later. With a progress bar, the
 * bar moves too; without one, the repost goes through timeCurrentView instead.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdateRunnable4 implements Runnable {
   final Radio57123 activity;

   ProgressUpdateRunnable4(final Radio57123 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no audio service, nothing is drawn and nothing is reposted, which ends the cycle.
      if(this.activity.audioService != null) {
         if(this.activity.progressBar != null) {
            int position = this.activity.audioService.getPosition();
            if(position != -1) {
               this.activity.progressBar.setProgress(position);
               String elapsed = Radio57123.formatTime(position);
               Radio57123.showElapsedTime(this.activity, elapsed);
            } else {
               // A position of -1 is passed to the bar as is, while the text shows 0:00.
               this.activity.progressBar.setProgress(position);
               Radio57123.showElapsedTime(this.activity, "0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // Reposting stops once isPlaying is false, so a paused or stopped service ends the
               // updates.
               this.activity.progressBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         } else {
            int position = this.activity.audioService.getPosition();
            if(position != -1) {
               String elapsed = Radio57123.formatTime(position);
               Radio57123.showElapsedTime(this.activity, elapsed);
            } else {
               Radio57123.showElapsedTime(this.activity, "0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // This path needs timeCurrentView to be non-null whenever the service is playing.
               this.activity.timeCurrentView.postDelayed(this.activity.positionUpdater, 1000L);
            }
         }
      }

   }
}
