/*
 * Each run flips the Radio57109's time view between shown and hidden. It makes the view visible
 * when resumeEnabled is true and invisible when false, then inverts the flag.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Radio57109 radio;

	BlinkRunnable2(Radio57109 radio) {
		this.radio = radio;
	}
	
	@Override public void run() {
		// With no view, the flag is left as it is, so the alternation resumes from the same state.
		if (radio.timeCurrentView != null) {
			// Flip visibility setting.
			if (radio.resumeEnabled) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// Toggle flag.
			radio.resumeEnabled = !radio.resumeEnabled;
		}
	}
}
