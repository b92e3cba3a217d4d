/*
 * Timer step for Radio57110 that shows the service's playback position on the seek bar and time
 * label. It repeats every 1000 ms through progressUpdater only while the service is playing.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdaterAlt implements Runnable {
	final Radio57110 radio;

	ProgressUpdaterAlt(Radio57110 radio) {
		this.radio = radio;
	}
	
	@Override public void run() {
		if (radio.audioService == null) {
			return;
		}
		
		// Update the SeekBar if it's available.
		if (radio.seekBar != null) {
			int time = radio.audioService.getPosition();
			// A position of -1 is shown as 0:00, but the seek bar still receives -1.
			if (time != -1) {
				radio.seekBar.setProgress(time);
				Radio57110.setTimeText(radio, Radio57110.formatTime(time));
			} else {
				radio.seekBar.setProgress(time);
				Radio57110.setTimeText(radio, "0:00");					
			}
			
			if (radio.audioService.isPlaying()) {
				// Posting progressUpdater continues the loop, and stopping playback ends it after
				// this tick.
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			}
		} else {
			
			int time = radio.audioService.getPosition();
			if (time != -1) {
				Radio57110.setTimeText(radio, Radio57110.formatTime(time));
			} else {
				Radio57110.setTimeText(radio, "0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// timeCurrent must be non-null when there is no seek bar, because it hosts the
				// next post.
				radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
