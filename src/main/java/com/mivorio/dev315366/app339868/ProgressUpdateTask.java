/*
 * Shows the playback service's position on the seek bar and as elapsed-time text. While the
 * service plays it posts the activity's progressUpdater again one second later. Once playback
 * stops the chain ends. With no service nothing runs.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdateTask implements Runnable {

    final Radio57120 radio;

    ProgressUpdateTask(Radio57120 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 shows as 0:00 and is still passed to the seek bar.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    Radio57120.setElapsedTimeText(radio,
                            Radio57120.formatTime(progress));

                } else {
                    radio.seekBar.setProgress(progress);
                    Radio57120.setElapsedTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the text is updated and the repost goes through
                // timeView, which must then be non-null.
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    Radio57120.setElapsedTimeText(radio,
                            Radio57120.formatTime(progress));
                } else {
                    Radio57120.setElapsedTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(
                            radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
