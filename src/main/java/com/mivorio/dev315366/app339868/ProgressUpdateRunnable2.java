/*
 * Copies the audio service's position into the seek bar and the time text, then reposts the
 * activity's progressUpdater one second later while the service is still playing. Updates
 * therefore stop on their own once playback stops, and nothing happens while the service is null.
 */
package com.mivorio.dev315366.app339868;

/**
 * Update the current track progress while the service is playing.
 */
final class ProgressUpdateRunnable2 implements Runnable {
	private final Radio57114 radio;
	
	ProgressUpdateRunnable2(final Radio57114 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
	    if (this.radio.audioService != null) {
	        if (this.radio.seekBar != null) {
	            final int currentPosition = this.radio.audioService.getPosition();
	            // A position of -1 means the service reports none, and the text falls back to
	            // 0:00.
	            if (currentPosition != -1) {
	                this.radio.seekBar.setProgress(currentPosition);
	                Radio57114.setCurrentTimerText(this.radio, 
	                        Radio57114.formatTime(currentPosition));
	            } else {
	                this.radio.seekBar.setProgress(currentPosition);
	                Radio57114.setCurrentTimerText(this.radio, "0:00"); //$NON-NLS-1$
	            }
	            if (this.radio.audioService.isPlaying()) {
	                this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
	            }
	        } else {
	        	// Without a seek bar, currentTimeView is used to
	        	// post the next update.
	            final int currentPosition = this.radio.audioService.getPosition();
	            if (currentPosition != -1) {
	                Radio57114.setCurrentTimerText(this.radio, 
	                        Radio57114.formatTime(currentPosition));
	            } else {
	                Radio57114.setCurrentTimerText(this.radio, "0:00"); //$NON-NLS-1$
	            }
	            if (this.radio.audioService.isPlaying()) {
	                // This branch needs currentTimeView to be non-null whenever the service is
	                // playing, since it is the only view used to post the next run.
	                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
	            }
	        }
	    }
	}
}
