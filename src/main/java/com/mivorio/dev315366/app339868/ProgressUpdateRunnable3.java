/*
 * Updates the playback position about once a second. Each run reads the service position and shows
 * it on the seek bar and the time text. While the service is playing it posts
 * activity.positionUpdater again for one second later, so the loop ends on its own once playback
 * stops. With no AudioService bound, the run does nothing and does not repost.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio57121 activity;

    ProgressUpdateRunnable3(final Radio57121 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int timeElapsedSeconds = this.activity.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted, but the seek bar
                // is still given -1.
                if (timeElapsedSeconds != -1) {
                    this.activity.seekBar.setProgress(timeElapsedSeconds);
                    Radio57121.updateTimeText(this.activity, Radio57121.formatTime(timeElapsedSeconds));
                }
                else {
                    this.activity.seekBar.setProgress(timeElapsedSeconds);
                    Radio57121.updateTimeText(this.activity, "0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // The repost posts whatever activity.positionUpdater holds, on the seek bar's
                    // handler, 1000 ms later.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            }
            else {
                // Without a seek bar, only the time text is updated, and the repost goes through
                // timeCurrentView instead of the seek bar.
                final int timeElapsedSeconds2 = this.activity.audioService.getPosition();
                if (timeElapsedSeconds2 != -1) {
                    Radio57121.updateTimeText(this.activity, Radio57121.formatTime(timeElapsedSeconds2));
                }
                else {
                    Radio57121.updateTimeText(this.activity, "0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.timeCurrentView.postDelayed(this.activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
