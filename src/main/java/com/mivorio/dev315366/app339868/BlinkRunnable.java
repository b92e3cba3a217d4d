/*
 * Toggles the Radio57106 current-time view between visible and invisible each time it runs, so
 * posting it repeatedly makes the time blink.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Radio57106 radio;
	
	BlinkRunnable(final Radio57106 radio) {this.radio = radio;}
	
    @Override
    public final void run() {
        // A missing view skips the toggle, and restoreFlag keeps its phase, so the next run picks
        // up where blinking left off.
        if (radio.timeCurrentView != null) {
            if (radio.restoreFlag) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after each change means the next run shows what this run hid, and hides
            // what it showed.
            radio.restoreFlag = !radio.restoreFlag;
        }
        return;
    }

}
