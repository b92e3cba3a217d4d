package com.mivorio.dev315366.app339868;

import android.view.View;

/**
 * Radio57115's blink step, written after Radio57114's BlinkRunnable3: alternates the visibility
 * of the current time view on each call.
 */
final class ProgressCallback2 implements Runnable {
	private final Radio57115 radio;
	
	ProgressCallback2(final Radio57115 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
	    // Does nothing until the view exists. The flag is read before it is flipped, so each call
	    // shows the opposite of the last one.
	    if (this.radio.timeCurrentView != null) {
	        if (this.radio.unusedFlag) {
	            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
	        } else {
	            this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
	        }
	        this.radio.unusedFlag = !this.radio.unusedFlag;
	    }
	}
}
