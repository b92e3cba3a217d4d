/*
 * Runnable that shows the service's playback position in the time label, and on the seek bar when
 * one exists. It then reposts radio.positionUpdater after 1000 ms while the service is playing, so
 * the updates stop once playback stops.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdateRunnable implements Runnable {
    final Radio57108 radio;

    ProgressUpdateRunnable(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // Position -1 means none; the seek bar still receives -1 while the label shows
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio57108.setTimeText(radio, TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio57108.setTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio57108.setTimeText(radio, TimeFormatter.format(position));
                } else {
                    Radio57108.setTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through timeCurrentView, so that view
                    // must exist in this case.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
