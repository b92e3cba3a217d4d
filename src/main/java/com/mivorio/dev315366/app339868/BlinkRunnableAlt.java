/*
 * Each run flips Radio57110's timeCurrent view, visible when resumeEnabled is true and invisible
 * otherwise, then inverts resumeEnabled.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
	final Radio57110 radio;

	BlinkRunnableAlt(Radio57110 radio) {
		this.radio = radio;
	}
	
	@Override public void run() {
		// A null view skips both the visibility change and the toggle.
		if (radio.timeCurrent != null) {
			// Flip visibility setting.
			if (radio.resumeEnabled) {
				radio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			
			// Toggle flag.
			radio.resumeEnabled = !radio.resumeEnabled;
		}
	}
}
