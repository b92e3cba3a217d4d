/*
 * Timer step that shows Radio57109's playback position. It reads the position from the audio
 * service, updates the seek bar when one exists, and writes formatted text or 0:00 to the time
 * label. It posts itself again after 1000 ms only while the service reports playing, so the loop
 * stops on pause or stop.
 */
package com.mivorio.dev315366.app339868;

final class ProgressUpdater implements Runnable {
	final Radio57109 radio;

	ProgressUpdater(Radio57109 radio) {
		this.radio = radio;
	}
	
	@Override public void run() {
		if (radio.audioService == null) {
			return;
		}
		
		// Update the SeekBar if it's available.
		if (radio.seekBar != null) {
			int time = radio.audioService.getPosition();
			// A position of -1 is shown as 0:00, yet the seek bar is still given -1.
			if (time != -1) {
				radio.seekBar.setProgress(time);
				Radio57109.showTime(radio, Radio57109.formatPosition(time));
			} else {
				radio.seekBar.setProgress(time);
				Radio57109.showTime(radio, "0:00");					
			}
			
			if (radio.audioService.isPlaying()) {
				// This reschedules radio.positionRunnable, which is assumed to be this updater.
				radio.seekBar.postDelayed(radio.positionRunnable, 1000);
			}
		} else {
			
			int time = radio.audioService.getPosition();
			if (time != -1) {
				Radio57109.showTime(radio, Radio57109.formatPosition(time));
			} else {
				Radio57109.showTime(radio, "0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// Without a seek bar this view hosts the next post, so timeCurrentView must be
				// non-null here.
				radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000);
			}
		}
	}
}
