/*
 * Toggles the current time view between visible and invisible on each run, keeping the next state
 * in the activity's blinkVisible flag, and does nothing while that view is null.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

/**
 * Alternate the visibility of the current time view on each call.
 */
final class BlinkRunnable3 implements Runnable {
	private final Radio57114 radio;
	
	BlinkRunnable3(final Radio57114 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
	    if (this.radio.currentTimeView != null) {
	        if (this.radio.blinkVisible) {
	            this.radio.currentTimeView.setVisibility(View.VISIBLE);
	        } else {
	            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
	        }
	        this.radio.blinkVisible = !this.radio.blinkVisible;
	    }
	}
}
