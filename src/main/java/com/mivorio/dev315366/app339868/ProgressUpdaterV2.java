/*
 * Updates the seek bar and the elapsed time label from the audio service's position. While
 * playback continues, it posts radio.tickerRunnable again one second later, on the seek bar if
 * there is one and otherwise on elapsedTimeView.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdaterV2 implements Runnable {
    final Radio57113 radio;

    ProgressUpdaterV2(Radio57113 radio) {
        this.radio = radio;
    }

    // Shows the current position and reschedules itself every second while playing
    @Override
    public final void run() {
        // With no service bound, nothing is updated or posted, so the repeating update stops.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 has no time to show, so the label reads 0:00 while the seek bar
                // still receives -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio57113.showElapsedTime(this.radio, Radio57113.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio57113.showElapsedTime(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Once playback is no longer running, no new post is made, so the loop ends
                    // after this last update.
                    this.radio.seekBar.postDelayed(this.radio.tickerRunnable, 1000L);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio57113.showElapsedTime(this.radio, Radio57113.formatTime(position));
                } else {
                    Radio57113.showElapsedTime(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.elapsedTimeView.postDelayed(this.radio.tickerRunnable, 1000L);
                }
            }

        }
    }
}
