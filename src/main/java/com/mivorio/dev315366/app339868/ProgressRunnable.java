/*
 * Updates the Radio57106 playback position: moves the seek bar when it exists, always refreshes
 * the time text, and reposts itself one second later while the service is playing. Once playback
 * stops, the loop ends until progressUpdater is posted again.
 */
package com.mivorio.dev315366.app339868;

final class ProgressRunnable implements Runnable {
	
	final Radio57106 radio;

	ProgressRunnable(final Radio57106 radio) {this.radio = radio;}
	
    @Override
    public void run() {
        // Without a bound service there is no position to show, and nothing is reposted.
        if (radio.audioService == null)
            return;
        if (radio.seekBar != null) {
            final int currentPlayingPosition = radio.audioService.getPosition();
            // A position of -1 shows as 0:00 instead of being formatted.
            if (currentPlayingPosition != -1) {
                radio.seekBar.setProgress(currentPlayingPosition);
                Radio57106.updateTimeText(radio, TimeFormatter.format(currentPlayingPosition));
            } else {
                radio.seekBar.setProgress(currentPlayingPosition);
                Radio57106.updateTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else {
            final int currentPlayingPosition = radio.audioService.getPosition();
            if (currentPlayingPosition != -1) {
                Radio57106.updateTimeText(radio, TimeFormatter.format(currentPlayingPosition));
            } else {
                Radio57106.updateTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
                // Without a seek bar, timeCurrentView carries the repeat, so it must exist when
                // this branch reposts.
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

}
