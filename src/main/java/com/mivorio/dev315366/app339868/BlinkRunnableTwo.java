/*
 * Toggles the Radio57107 current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the time blink.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {

	final Radio57107 radio;
	
	BlinkRunnableTwo(final Radio57107 radio) {this.radio = radio;}
	
    @Override
    public final void run() {
        // Without a view nothing changes, and suppressUpdates keeps its phase for the next run.
        if (radio.timeCurrentView != null) {
            if (radio.suppressUpdates) {
            	radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after each change makes consecutive runs alternate between showing and
            // hiding.
            radio.suppressUpdates = !radio.suppressUpdates;
        }
    }	
}
