/*
 * Updates the Radio57107 playback position: sets the seek bar when present, always refreshes the
 * time text, and reposts positionUpdater one second later while the service is playing. Once
 * playback stops, the loop ends until positionUpdater is posted again.
 */
package com.mivorio.dev315366.app339868;

final class ProgressRunnableTwo implements Runnable {

	final Radio57107 radio;
	
	ProgressRunnableTwo(final Radio57107 radio) {this.radio = radio;}
	
    @Override
    public void run() {
        // Without a bound service nothing is shown or reposted.
        if (radio.audioService == null) {
            return;
        }
        if (radio.seekBar != null) {
            final int currentPlayingPosition = radio.audioService.getPosition();
            radio.seekBar.setProgress(currentPlayingPosition);
            // A position of -1 shows as 0:00 instead of being formatted.
            if (currentPlayingPosition != -1) {
                Radio57107.updateTimeText(radio, TimeFormatter.format(currentPlayingPosition));
            } else {
                Radio57107.updateTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        } else {
            final int currentPlayingPosition = radio.audioService.getPosition();
            if (currentPlayingPosition != -1) {
                Radio57107.updateTimeText(radio, TimeFormatter.format(currentPlayingPosition));
            } else {
                Radio57107.updateTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
                // With no seek bar, the time view carries the one-second repeat.
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }	
}
