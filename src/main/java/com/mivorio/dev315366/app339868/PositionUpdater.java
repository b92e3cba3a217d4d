package com.mivorio.dev315366.app339868;

/**
 * Refreshes the elapsed time and seek bar of the Radio57118 screen, and reposts itself every
 * 1000 ms while playing.
 */
final class PositionUpdater implements Runnable {
    final Radio57118 radio;

    PositionUpdater(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int progress = radio.audioService.getPosition();
            // A position of -1 is shown as "0:00". The seek bar still receives -1.
            String elapsed = (progress != -1) ? Radio57118.formatTime(progress) : "0:00";
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(progress);
                Radio57118.showElapsedTime(radio, elapsed);
                // Rescheduling stops as soon as playback stops, so one post starts one loop.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the text is updated, and the posting goes through the
                // time view.
                Radio57118.showElapsedTime(radio, elapsed);
                if (radio.audioService.isPlaying() && (radio.timeCurrentView != null)) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
