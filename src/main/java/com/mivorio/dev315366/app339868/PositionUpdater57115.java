package com.mivorio.dev315366.app339868;

/**
 * Radio57115's position updater, written after Radio57114's ProgressUpdateRunnable2 (the name
 * PositionUpdater is also Radio57118's). Updates the current track progress while the service is
 * playing.
 */
final class PositionUpdater57115 implements Runnable {
	private final Radio57115 radio;
	
	PositionUpdater57115(final Radio57115 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
	    if (this.radio.audioService != null) {
	        if (this.radio.seekBar != null) {
	            final int currentPosition = this.radio.audioService.getPosition();
	            // -1 means there is no position. The progress bar clamps it to zero and the timer
	            // shows "0:00".
	            if (currentPosition != -1) {
	                this.radio.seekBar.setProgress(currentPosition);
	                this.radio.setTimeText(TimeFormatter.format(currentPosition));
	            } else {
	                this.radio.seekBar.setProgress(currentPosition);
	                this.radio.setTimeText("0:00"); //$NON-NLS-1$
	            }
	            // Reschedules itself one second later only while playing, so the updates stop by
	            // themselves on pause or stop.
	            if (this.radio.audioService.isPlaying()) {
	                this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
	            }
	        } else {
	        	// Without a seek bar, timeCurrentView is used to post the next update.
	            final int currentPosition = this.radio.audioService.getPosition();
	            if (currentPosition != -1) {
	                this.radio.setTimeText(TimeFormatter.format(currentPosition));
	            } else {
	                this.radio.setTimeText("0:00"); //$NON-NLS-1$
	            }
	            if (this.radio.audioService.isPlaying()) {
	                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
	            }
	        }
	    }
	}
}
